/*
 * Holds the answer as plain fields set through bean setters, and property names such as
 * redpacket_money follow the accessor names exactly. An absent key leaves status 0, which is
 * neither 1 nor 2, and leaves info null.
 */
package com.quavafen.account.bean;

/**
 * The new-user red packet answer shown on the login screen (violation_service 118): the amount,
 * its status (1 or 2 show the message), the message and the reward info.
 */
public class RedPacketBean {
	/**
	 * The amount as text, kept apart from the numeric money in Info.
	 */
	private String redpacket_money;
	private int status;
	private String msg;
	private Info info;

	public String getRedpacket_money() {
		return redpacket_money;
	}

	public void setRedpacket_money(String redpacket_money) {
		this.redpacket_money = redpacket_money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Info getInfo() {
		return info;
	}

	public void setInfo(Info info) {
		this.info = info;
	}

	/**
	 * The reward of the red packet: coins, money and the launch JSON that opens it.
	 */
	public static class Info {
		private int coin;
		/**
		 * A double, so an amount such as 0.1 is held only approximately.
		 */
		private double money;
		private String launch;

		public int getCoin() {
			return coin;
		}

		public void setCoin(int coin) {
			this.coin = coin;
		}

		public double getMoney() {
			return money;
		}

		public void setMoney(double money) {
			this.money = money;
		}

		public String getLaunch() {
			return launch;
		}

		public void setLaunch(String launch) {
			this.launch = launch;
		}
	}
}

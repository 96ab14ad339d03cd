/*
 * Plain holder for a count, a label, a score and an amount; the numbers start at 0, the label
 * stays null until set, and there is no logic beyond the getters and setters.
 */
package com.quavafen.carlife.violate.data;

public class ViolateInfo {
	private int number = 0;

	private String label;

	private int score = 0;

	private int amount = 0;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}

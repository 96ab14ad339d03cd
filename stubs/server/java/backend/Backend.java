/*
 * The whole backend stand-in (the app's own server can't be had): starts BackendServer with the
 * module of every area and points the app at it through the "quavafen.server" system property that
 * ServerConfig reads.
 */
package backend;

public final class Backend {

	/** The system property ServerConfig reads the base url from. */
	public static final String PROPERTY_SERVER = "quavafen.server";

	private Backend() {
	}

	/** Starts the stand-in on a free port of 127.0.0.1 and points the app at it. */
	public static BackendServer start() {
		BackendServer server = BackendServer.start(
				new StartApi(),
				new AccountApi(),
				new HomeApi(),
				new ViolationApi(),
				new CarlifeApi(),
				new MapApi(),
				new AssistApi(),
				new HeadlineApi(),
				new WorthApi(),
				new OrderApi(),
				new ContributeApi(),
				new CarFriendsApi(),
				new PointsApi(),
				new WebApi(),
				new PushApi(),
				new ReactNativeApi());
		System.setProperty(PROPERTY_SERVER, server.baseUrl());
		return server;
	}
}

package com.jaldetra.cgame;

import com.jaldetra.server.ParseServerStandIn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start: the app from its manifest under Robolectric, against the Parse server stand-in, with
 * its log on the console. The Application and the launcher activity are created, started and
 * resumed by GameTestBase; here the activity goes on through pause, stop and destroy.
 * Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends GameTestBase {
	@BeforeClass
	public static void logToConsole() {
		System.setProperty("robolectric.logging", "stdout");
	}

	@Test
	public void run() throws Exception {
		waitFor(() -> !ParseServerStandIn.objects("_Installation").isEmpty());
		controller.pause().stop().destroy();
		idle();
		System.out.println("Parse installations on the server: " + ParseServerStandIn.objects("_Installation"));
	}
}

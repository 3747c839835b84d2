/*
 * The app's start on its host: brings up the stand-in HC on loopback, runs the app in Robolectric
 * from the manifest's launcher activity, points it at the HC through the login screen's Setting
 * dialog, logs in with the HC's account and leaves pictures of the login and main screens in
 * target/. Run with: mvn -B test -Dtest=Start
 */
package host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	public void start() throws Exception {
		try (AppHost host = new AppHost()) {
			host.launch();
			host.picture(new File("target/login.png"));
			host.loginToMain();
			host.runFor(500);
			host.picture(new File("target/main.png"));
		}
	}
}

package ru.ixrevia.fitnicely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The start: runs the app in Robolectric and prints what the screen shows. Commands from standard
 * input drive it as a user would:
 *   type <id|text> <text>   tap <id|text>   wait <ms>   back   show   quit
 *   process <area code> <clip file>   (joins the area and opens the processing screen with the clip)
 *   record <ms>   (holds the record button while the camera films for that time, then lets it go)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		AppHost.idle(1600);
		System.out.println("== screen ==\n" + host.describe());

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null) {
			String[] cmd = line.trim().split(" ", 3);
			boolean ok = true;
			switch(cmd[0]) {
				case "type": ok = cmd.length == 3 && host.type(cmd[1], cmd[2]); break;
				case "tap": ok = cmd.length >= 2 && host.tap(line.trim().substring(4)); break;
				case "wait": AppHost.pass(Long.parseLong(cmd[1])); break;
				case "record": ok = cmd.length == 2 && host.record(Long.parseLong(cmd[1])); break;
				case "process": ok = cmd.length == 3 && host.openProcessing(cmd[1], new File(cmd[2])); break;
				case "back": host.activity.onBackPressed(); AppHost.idle(0); break;
				case "show": break;
				case "quit": return;
				default: if(line.isBlank()) continue; ok = false;
			}
			AppHost.waitFor(() -> false, 300);
			System.out.println((ok ? "" : "(not done: " + line + ")\n") + "== screen ==\n" + host.describe());
		}
	}
}

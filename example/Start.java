// The start: plays the game's scripts against MainActivity on Robolectric's Android.
// Runs the calls in the file named by -Dcalls, one a line, and after each prints what came back:
//   update VERURL TESTVERURL   constructs AutoUpdate as the scripts do
//   update METHOD ARGS...      calls that public method of it; a Context parameter gets the activity
//   sdk METHOD ARGS...         SDKManager's public static method of that name, else SDKManager.invoke
//   wait SECONDS               runs the main looper while background work goes on
//   press positive|negative    presses that button of the last alert still showing
//   press back                 presses back on the last dialog still showing
// When the app exits (System.exit), the play ends with the exit and the activity it started last.
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.alterio.Device;
import com.alterio.R;
import com.alterio.autoupdate.AutoUpdate;
import com.alterio.common.inface.SDKManager;
import com.gd.sdk.GDSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private AutoUpdate update;
	private int messages, toasts, dialogs;

	@Test
	public void play() throws Throwable {
		Device.start();
		System.out.println("MainActivity started; GD SDK: " + GDSDK.calls);
		report();
		Device.guardExit();
		try {
			play(Files.readAllLines(Paths.get(System.getProperty("calls"))));
		} catch (SecurityException e) {
			report();
			System.out.println("  " + e.getMessage() + ", last started: " + shadowOf(Device.activity).getNextStartedActivity());
		} finally {
			System.setSecurityManager(null);
		}
	}

	private void play(List<String> lines) throws Throwable {
		for (String line : lines) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			String[] args = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
			if (words[0].equals("update") && words[1].contains(":")) {
				update = new AutoUpdate(Device.activity, R.drawable.app_icon, words[1], words.length > 2 ? words[2] : "",
						Device.activity);
			} else if (words[0].equals("update") && !call(update, AutoUpdate.class, words[1], args)) {
				System.out.println("  not found: AutoUpdate." + words[1] + " taking " + args.length + " arguments");
			} else if (words[0].equals("sdk") && !call(null, SDKManager.class, words[1], args)) {
				Object[] invoke = new Object[args.length + 1];
				invoke[0] = words[1];
				System.arraycopy(args, 0, invoke, 1, args.length);
				SDKManager.invoke(invoke);
			} else if (words[0].equals("wait")) {
				Device.run(Double.parseDouble(words[1]), null);
			} else if (words[0].equals("press")) {
				press(words[1]);
			}
			Device.run(0.3, null);
			report();
		}
	}

	/** Presses back on the last dialog still showing, or BUTTON of the last alert still showing. */
	private void press(String button) {
		List<Dialog> opened = ShadowDialog.getShownDialogs();
		for (int i = opened.size() - 1; i >= 0; i--) {
			Dialog dialog = opened.get(i);
			if (dialog.isShowing() && button.equals("back")) {
				dialog.onBackPressed();
				return;
			} else if (dialog.isShowing() && dialog instanceof AlertDialog) {
				((AlertDialog) dialog).getButton(button.equals("negative")
						? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
				return;
			}
		}
		System.out.println("  no " + (button.equals("back") ? "dialog" : "alert") + " showing");
	}

	/**
	 * Calls the public method NAME of TARGET (static when TARGET is null) that takes ARGS, ints made of strings;
	 * a Context parameter gets the activity and takes no argument.
	 */
	private boolean call(Object target, Class<?> type, String name, String[] args) throws Throwable {
		for (Method method : type.getMethods()) {
			Class<?>[] params = method.getParameterTypes();
			int contexts = 0;
			for (Class<?> param : params) {
				contexts += param == Context.class ? 1 : 0;
			}
			if (method.getName().equals(name) && params.length - contexts == args.length
					&& (target != null || Modifier.isStatic(method.getModifiers()))) {
				Object[] values = new Object[params.length];
				for (int i = 0, a = 0; i < params.length; i++) {
					values[i] = params[i] == Context.class ? Device.activity
							: params[i] == int.class ? (Object) Integer.parseInt(args[a++]) : args[a++];
				}
				try {
					Object result = method.invoke(target, values);
					if (method.getReturnType() != void.class) {
						System.out.println("  returned: " + result);
					}
				} catch (java.lang.reflect.InvocationTargetException e) {
					throw e.getCause();
				}
				return true;
			}
		}
		return false;
	}

	/** Prints what Unity received, the toasts and the dialogs since the last report. */
	private void report() throws Exception {
		List<String> received = UnityPlayer.received;
		for (; messages < received.size(); messages++) {
			System.out.println("  unity: " + received.get(messages));
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		for (; toasts < shown.size(); toasts++) {
			System.out.println("  toast: " + text.get(Shadow.extract(shown.get(toasts))));
		}
		List<Dialog> opened = ShadowDialog.getShownDialogs();
		for (; dialogs < opened.size(); dialogs++) {
			Dialog dialog = opened.get(dialogs);
			System.out.println("  dialog: " + (dialog instanceof AlertDialog
					? shadowOf((AlertDialog) dialog).getMessage() : dialog.getClass().getSimpleName()));
		}
	}
}

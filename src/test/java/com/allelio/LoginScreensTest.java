/*
 * Walks the account screens the way a player does, against the server field this class inherits.
 * Each test launches a screen, types into its fields, clicks, then waits for the next screen or
 * for the alert the click raised. Helpers such as registered and loggedIn chain the common paths,
 * so a test can start from an existing account. server.stop() comes late in a test to check what
 * each screen does when no reply comes: the dialog text, the message kept in the Register, and
 * whether the screen stays open.
 */
package com.allelio;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.allelio.data.Register;
import com.allelio.util.StaticData;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Host;
import stubs.HostedTest;

public class LoginScreensTest extends HostedTest {
	/**
	 * The application context builds intents, reads string resources and opens the "loginPrefs"
	 * preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	private LoginActivity loginScreen() {
		// The login screen always gets PRODUCT_ID "4", the same value AppActivityTest sees the
		// game pass.
		return launch(LoginActivity.class, LoginActivity.createIntent(app).putExtra("PRODUCT_ID", "4"));
	}

	private RegisterActivity registerScreen(LoginActivity login) {
		click(login, R.id.txtRegister);
		return launch(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
	}

	/**
	 * Returns the text of the alert the click raised, so each refusal is checked by its message.
	 */
	private String register(RegisterActivity screen, String email, String password, String confirm) {
		type(screen, R.id.editEmail, email, R.id.editPassword, password, R.id.editConfirmPassword, confirm);
		return clickForDialog(screen, R.id.txtRegister);
	}

	/** Registers through the Register screen and returns the login screen it went back to. */
	private LoginActivity registered(String email, String password) {
		// Leaves the account on the server and its email and password remembered in loginPrefs.
		LoginActivity login = loginScreen();
		RegisterActivity screen = registerScreen(login);
		type(screen, R.id.editEmail, email, R.id.editPassword, password, R.id.editConfirmPassword, password);
		click(screen, R.id.txtRegister);
		finished(screen, login);
		return login;
	}

	private String logIn(LoginActivity login, String username, String password) {
		type(login, R.id.editUsername, username, R.id.editPassword, password);
		return clickForDialog(login, R.id.txtLogin);
	}

	/** Registers ann@mail.example and returns the login screen that her login finished. */
	private LoginActivity loggedIn() {
		registered("ann@mail.example", "password1");
		// The screen the registration used has already finished, so this login goes through a new
		// one.
		LoginActivity login = loginScreen();
		type(login, R.id.editUsername, "ann@mail.example", R.id.editPassword, "password1");
		click(login, R.id.txtLogin);
		// The login reply comes back asynchronously, so the helper waits for the screen to finish.
		Host.idleUntil(login::isFinishing);
		return login;
	}

	private boolean logsIn(String username, String password) {
		LoginActivity login = loginScreen();
		type(login, R.id.editUsername, username, R.id.editPassword, password);
		// The dialog from before the click is kept, so an earlier alert does not end the wait.
		android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(login, R.id.txtLogin);
		Host.idleUntil(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != before);
		// Reads status, which tells an accepted login from a refused one.
		return login.register.isStatus();
	}

	private String text(int id) {
		return app.getString(id);
	}

	@Test
	public void logInReturnsTheRegisterSavesTheLoginAndOpensTheMenu() {
		LoginActivity login = loggedIn();
		// The result intent carries the Register back to whoever started the login screen.
		Intent result = shadowOf(login).getResultIntent();

		assertEquals(RESULT_OK, shadowOf(login).getResultCode());
		Register register = (Register) result.getSerializableExtra("register");
		assertEquals("1", register.getUID());
		assertTrue(register.isStatus());
		assertFalse(register.getToken().isEmpty());
		// The password is kept as typed, and the next login screen shows it again.
		assertEquals("password1", app.getSharedPreferences("loginPrefs", 0).getString("password", null));
		assertEquals(MenuActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInRefusesAnEmptyFieldAWrongPasswordAndNoServer() {
		registered("ann@mail.example", "password1");
		LoginActivity login = loginScreen();
		// A single space counts as missing, so the screen trims the input before checking it.
		assertEquals(text(R.string.MissingusernameorPassword), logIn(login, "ann@mail.example", " "));
		assertEquals(text(R.string.LoginFail), logIn(login, "ann@mail.example", "password2"));
		assertFalse(login.register.isStatus());

		// With no server, the dialog still says LoginFail; only the Register's message gives the
		// reason.
		server.stop();
		assertEquals(text(R.string.LoginFail), logIn(login, "ann@mail.example", "password1"));
		assertEquals("Can not connect to server.", login.register.getMessageStatus());
		// A failed login keeps the screen open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void theNextLoginScreenShowsTheRememberedLogin() {
		registered("ann@mail.example", "password1");
		LoginActivity login = loginScreen();
		// Both fields come back from loginPrefs, which the earlier registration filled.
		assertEquals("ann@mail.example", ((TextView) login.findViewById(R.id.editUsername)).getText().toString());
		assertEquals("password1", ((TextView) login.findViewById(R.id.editPassword)).getText().toString());
	}

	@Test
	public void everyScreenShowsTheDownloadedBackground() {
		LoginActivity login = loginScreen();
		// The background is fetched asynchronously and shared through StaticData. The main looper
		// is idled so that posted view updates have run before the check.
		Host.idleUntil(() -> StaticData.background != null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// assertSame: every screen gets the one Drawable, not a copy.
		assertSame(StaticData.background, login.findViewById(R.id.background).getBackground());
		assertSame(StaticData.background, registerScreen(login).findViewById(R.id.background).getBackground());
	}

	/**
	 * Builds the smallest GraphUser the login reads: an id, plus an email in asMap. Passing null
	 * for both gives a user the login refuses.
	 */
	private static GraphUser facebookUser(final String id, String email) {
		final Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("email", email);
		return new GraphUser() {
			public String getId() {
				return id;
			}

			public Map<String, Object> asMap() {
				return fields;
			}
		};
	}

	@Test
	public void facebookLoginRegistersTheSocialUser() {
		// LoginButton.signedInUser is the user the Facebook button reports when clicked.
		LoginButton.signedInUser = facebookUser("10001", "fb@mail.example");
		LoginActivity login = loginScreen();
		click(login, R.id.login_facebook);
		// The login screen finishes with a Register that got UID "1" from the server, though no
		// password was ever registered.
		Register register = (Register) finished(login, null).getSerializableExtra("register");

		assertEquals(StaticData.SocialTypeEnum.facebook, register.getSocialType());
		assertEquals("fb@mail.example", register.getEmail());
		assertEquals("1", register.getUID());

		LoginButton.signedInUser = facebookUser(null, null);
		// A user with neither id nor email gets the Facebook fail dialog.
		assertEquals("Login facebook fail.", clickForDialog(loginScreen(), R.id.login_facebook));

		server.stop();
		LoginButton.signedInUser = facebookUser("10002", "fb2@mail.example");
		LoginActivity offline = loginScreen();
		// Offline, the dialog text is the same; the Register message tells the two failures apart.
		assertEquals("Login facebook fail.", clickForDialog(offline, R.id.login_facebook));
		assertEquals("Can not connect to server.", offline.register.getMessageStatus());
	}

	@Test
	public void registerLogsInAndReturnsThroughTheLoginScreen() {
		LoginActivity login = loginScreen();
		RegisterActivity screen = registerScreen(login);
		type(screen, R.id.editEmail, "ann@mail.example", R.id.editPassword, "password1", R.id.editConfirmPassword, "password1");
		click(screen, R.id.txtRegister);
		// The register screen returns into the login screen, which then finishes with RESULT_OK,
		// so registering is also a login.
		Register register = (Register) finished(screen, login).getSerializableExtra("register");

		assertEquals("1", register.getUID());
		assertTrue(login.isFinishing());
		assertEquals(RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("ann@mail.example", app.getSharedPreferences("loginPrefs", 0).getString("username", null));
		// The new account logs in through the ordinary login path too.
		assertTrue(logsIn("ann@mail.example", "password1"));
	}

	@Test
	public void registerRefusesEmptyShortMismatchedAndTakenInput() {
		registered("ann@mail.example", "password1");
		RegisterActivity screen = registerScreen(loginScreen());
		// An empty password and confirmation count as missing input.
		assertEquals(text(R.string.MissingusernameorPassword), register(screen, "bob@mail.example", "", ""));
		// "pass7ch" is 7 characters, one short of the 8 the screen requires.
		assertEquals(text(R.string.pass8char), register(screen, "bob@mail.example", "pass7ch", "pass7ch"));
		assertEquals(text(R.string.PasswordAndConfirmPasswordMismatch), register(screen, "bob@mail.example", "password1", "password2"));
		// An email that is already taken shows InvalidEmail, the same text as the offline case
		// below.
		assertEquals(text(R.string.InvalidEmail), register(screen, "ann@mail.example", "password1", "password1"));

		server.stop();
		assertEquals(text(R.string.InvalidEmail), register(screen, "bob@mail.example", "password1", "password1"));
		// A refused registration keeps the screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void eachScreenOpenedWithoutARegisterGoesBack() {
		// Each screen here is opened with only PRODUCT_ID and no Register, and must still close on
		// Back.
		for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(RegisterActivity.class,
				ForgotPasswordActivity.class, FillPasscodeActivity.class, ChangePasswordActivity.class)) {
			android.app.Activity screen = launch(type, new Intent(app, type).putExtra("PRODUCT_ID", "4"));
			click(screen, R.id.txtBack);
			assertTrue(screen.isFinishing());
		}
	}

	private ForgotPasswordActivity forgotScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.txtForgot);
		return launch(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity());
	}

	private FillPasscodeActivity passcodeScreen(String email) {
		ForgotPasswordActivity forgot = forgotScreen();
		type(forgot, R.id.editEmail, email);
		click(forgot, R.id.txtSendPasscode);
		// Sending the passcode is a server call, so the test waits for the passcode screen to be
		// started.
		Host.idleUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null);
		return launch(FillPasscodeActivity.class, shadowOf(forgot).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsAPasscodeAndOpensThePasscodeScreen() {
		registered("ann@mail.example", "password1");
		// An empty email is refused with PleaseInputEmail.
		assertEquals(text(R.string.PleaseInputEmail), clickForDialog(forgotScreen(), R.id.txtSendPasscode));

		FillPasscodeActivity fill = passcodeScreen("ann@mail.example");
		// The passcode screen gets the user under "REGISTER", in upper case, unlike the "register"
		// result extra.
		assertEquals("ann@mail.example", ((Register) fill.getIntent().getSerializableExtra("REGISTER")).getEmail());
		// server.passcodeFor reads the code the server made for that email; it is 6 characters
		// long.
		assertEquals(6, server.passcodeFor("ann@mail.example").length());
	}

	@Test
	public void thePasscodeResetsThePassword() {
		registered("ann@mail.example", "password1");
		FillPasscodeActivity fill = passcodeScreen("ann@mail.example");
		// Resend gives a reminder to check the email, not an error.
		assertEquals(text(R.string.PleaseCheckYourPasscodeFromEmail), clickForDialog(fill, R.id.txtResendPasscode));
		String passcode = server.passcodeFor("ann@mail.example");

		// "short" is 5 characters, so the length check fails before the match or the passcode is
		// looked at.
		type(fill, R.id.editPasscode, passcode, R.id.editNewPassword, "short", R.id.editConfirmPassword, "short");
		assertEquals(text(R.string.pass8char), clickForDialog(fill, R.id.txtUpdate));
		type(fill, R.id.editNewPassword, "password2", R.id.editConfirmPassword, "password3");
		assertEquals(text(R.string.PasswordAndConfirmPasswordMismatch), clickForDialog(fill, R.id.txtUpdate));
		// The new password stays "password2" from the line above; fixing the confirmation leaves
		// only the wrong passcode to fail on.
		type(fill, R.id.editPasscode, "x" + passcode, R.id.editConfirmPassword, "password2");
		assertEquals(text(R.string.ChangePasswordError), clickForDialog(fill, R.id.txtUpdate));

		type(fill, R.id.editPasscode, passcode);
		assertEquals(text(R.string.ChangePasswordSuccessfully_), clickForDialog(fill, R.id.txtUpdate));
		// The success dialog's OK button is what closes the passcode screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleUntil(fill::isFinishing);
		assertTrue(logsIn("ann@mail.example", "password2"));
		// After the reset, the new password works and the old one no longer does.
		assertFalse(logsIn("ann@mail.example", "password1"));

		server.stop();
		// Relaunched from the same intent, so the fields start empty for the offline attempt.
		FillPasscodeActivity offline = launch(FillPasscodeActivity.class, fill.getIntent());
		type(offline, R.id.editPasscode, passcode, R.id.editNewPassword, "password3", R.id.editConfirmPassword, "password3");
		assertEquals(text(R.string.ChangePasswordError), clickForDialog(offline, R.id.txtUpdate));
	}

	private MenuActivity menu(LoginActivity login) {
		return launch(MenuActivity.class, shadowOf(login).getNextStartedActivity());
	}

	/** The menu that ann@mail.example's login opens. */
	private MenuActivity loggedInMenu() {
		// The menu that the finished login screen started.
		return menu(loggedIn());
	}

	@Test
	public void theMenuShowsTheEmailPlaysAndChangesPasswordForPlainAccountsOnly() {
		MenuActivity menu = loggedInMenu();
		assertEquals("ann@mail.example", ((TextView) menu.findViewById(R.id.txtEmail)).getText().toString());

		click(menu, R.id.txtChangePassword);
		// A plain email account can open the change-password screen.
		assertEquals(ChangePasswordActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		click(menu, R.id.txtPlayGame);
		assertEquals(RESULT_OK, shadowOf(menu).getResultCode());
		// Play game returns the Register to the game with RESULT_OK, the same result the login
		// gives.
		assertEquals("1", ((Register) shadowOf(menu).getResultIntent().getSerializableExtra("register")).getUID());

		LoginButton.signedInUser = facebookUser("10001", "fb@mail.example");
		LoginActivity facebook = loginScreen();
		click(facebook, R.id.login_facebook);
		finished(facebook, null);
		MenuActivity socialMenu = menu(facebook);
		// Clearing first means the null below is about the click, not about an activity started
		// earlier.
		shadowOf(socialMenu).clearNextStartedActivities();
		click(socialMenu, R.id.txtChangePassword);
		// For a Facebook account, the click starts no screen.
		assertNull(shadowOf(socialMenu).getNextStartedActivity());
	}

	@Test
	public void changePasswordNeedsTheCurrentPasswordAndAMatch() {
		MenuActivity menu = loggedInMenu();
		click(menu, R.id.txtChangePassword);
		ChangePasswordActivity change = launch(ChangePasswordActivity.class, shadowOf(menu).getNextStartedActivity());

		type(change, R.id.editOldPassword, "password1", R.id.editNewPassword, "password2", R.id.editConfirmPassword, "password3");
		// The new password and its confirmation differ, so the change is refused with the mismatch
		// text.
		assertEquals(text(R.string.PasswordAndConfirmPasswordMismatch), clickForDialog(change, R.id.txtChangePassword));
		type(change, R.id.editOldPassword, "password9", R.id.editConfirmPassword, "password2");
		// A wrong current password gives ChangePasswordError.
		assertEquals(text(R.string.ChangePasswordError), clickForDialog(change, R.id.txtChangePassword));
		type(change, R.id.editOldPassword, "password1");
		assertEquals(text(R.string.ChangePasswordSuccessfully_), clickForDialog(change, R.id.txtChangePassword));
		// The change holds: the account now logs in with password2.
		assertTrue(logsIn("ann@mail.example", "password2"));

		server.stop();
		// Offline, the same button shows ChangePasswordError.
		assertEquals(text(R.string.ChangePasswordError), clickForDialog(change, R.id.txtChangePassword));
	}
}

package com.brivevia.healthapplication.activity;

import static com.brivevia.healthapplication.fragment.HistoryTabsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivevia.backend.BackendStandIn;
import com.brivevia.healthapplication.R;
import com.brivevia.healthapplication.bean.RegisterBean;
import com.brivevia.healthapplication.login.ForgetPasswordActivity;
import com.brivevia.healthapplication.login.LoginActivity;
import com.brivevia.healthapplication.login.LoginActivity1;
import com.brivevia.healthapplication.login.RegisterActivity1;
import com.brivevia.healthapplication.modify.ClearDialogActivity;
import com.brivevia.healthapplication.modify.LogoutDialogActivity;
import com.brivevia.healthapplication.modify.ModifyNickNameActivity;
import com.brivevia.healthapplication.modify.ModifySexActivity;
import com.brivevia.healthapplication.utils.Contans;
import com.brivevia.healthapplication.utils.HttpsUtils;
import com.brivevia.healthapplication.utils.IBean;
import com.brivevia.healthapplication.utils.RadioButtonGroup_Flexbox;
import com.brivevia.healthapplication.utils.SharedPreferencesUtils;
import com.brivevia.healthapplication.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The launcher, login, register, reset and profile screens, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {
    /**
     * Replaced before each test by startServer and stopped after it.
     */
    private BackendStandIn server;
    private final SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Port 0 gives each test a free port, so tests never share a server.
        server = BackendStandIn.start("127.0.0.1", 0);
        Contans.SERVER_URL = server.url();
    }

    @After
    public void stopServer() {
        // Clearing the static address keeps screens in later tests from reaching a server that has
        // stopped.
        Contans.SERVER_URL = null;
        server.stop();
    }

    private String createResident(String phone, String password) throws Exception {
        RegisterBean bean = new RegisterBean();
        bean.userId = phone;
        bean.password = password;
        // The answer arrives through a callback, so the latch holds this thread until it arrives
        // or 5 seconds pass. The one-element array lets the anonymous class hand back the id,
        // since it can only capture final locals.
        CountDownLatch done = new CountDownLatch(1);
        String[] residentId = new String[1];
        HttpsUtils.returnBeanFromWeb_post(Contans.getUrl() + "/api/common/create/resident-info", bean,
                new HttpsUtils.OnResultFromWebImpl() {
                    @Override
                    public void onResult(String className, IBean result) {
                        // The cast assumes the create call answers with a RegisterBean whose
                        // resultBean carries the new resident's id.
                        residentId[0] = ((RegisterBean) result).resultBean.residentId;
                        done.countDown();
                    }
                });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return residentId[0];
    }

    /**
     * The checked ClassNotFoundException becomes an AssertionError, so callers need no throws
     * clause and a bad component name fails the test.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The privacy dialog must be showing after creation, Yes must close it, and the pager must
     * have four pages. Start is pressed on the last page, index 3, and must finish the guide. The
     * guide is returned so the caller can read which screen it started.
     */
    private Activity startThroughGuide() {
        ExperienceActivity guide = Robolectric.buildActivity(ExperienceActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.yesButton).performClick();
        assertFalse(privacy.isShowing());
        ViewPager pager = guide.findViewById(R.id.start_view);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Runs what the page change posted before Start is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_start).performClick();
        assertTrue(guide.isFinishing());
        return guide;
    }

    @Test
    public void guideThenStartOpensLoginWithoutAStoredNumberAndHomeWithOne() {
        // With no stored number the guide leads to login; once a number is stored it goes to home,
        // and passing the guide also clears the first-run flag.
        assertEquals(LoginActivity1.class, classOf(shadowOf(startThroughGuide()).getNextStartedActivity()));
        prefs.setTellNumber("13800000000");
        assertEquals(HomeActivity.class, classOf(shadowOf(startThroughGuide()).getNextStartedActivity()));
        assertFalse(prefs.getIsFirst());
    }

    @Test
    public void privacyNoEndsTheApp() {
        ExperienceActivity guide = Robolectric.buildActivity(ExperienceActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
        assertTrue(guide.isFinishing());
    }

    /**
     * Fills both fields and calls the screen's onClick with the login button, as a tap would. The
     * screen is returned so the caller can inspect its errors and started intents.
     */
    private LoginActivity1 login(String phone, String password) {
        LoginActivity1 login = Robolectric.buildActivity(LoginActivity1.class).setup().get();
        ((TextView) login.findViewById(R.id.register_usre)).setText(phone);
        ((TextView) login.findViewById(R.id.register_password)).setText(password);
        login.onClick(login.findViewById(R.id.tv_login));
        return login;
    }

    @Test
    public void loginOpensHomeOnlyWithTheRightPassword() throws Exception {
        // The account exists, so the first login fails only on its password.
        createResident("13812345678", "secret");

        login("13812345678", "wrong");
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.Password_Input_Error);
        // The toast is matched against the string resource, not a literal, so the check works in
        // any locale.
        await(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));

        login("13912345678", "secret");
        String unknown = RuntimeEnvironment.getApplication().getString(R.string.does_not_exist);
        await(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must not store the number it tried.
        assertNull(prefs.getTellNumber());

        LoginActivity1 right = login("13812345678", "secret");
        // Success finishes the login screen only after the backend answers, so the test waits for
        // it before reading the started intent.
        await(right::isFinishing);
        assertEquals(HomeActivity.class, classOf(shadowOf(right).getNextStartedActivity()));
        assertEquals("13812345678", prefs.getTellNumber());
        assertNotNull(prefs.getresidentId());
    }

    @Test
    public void loginRefusesEmptyOrMalformedFieldsBeforeAnyRequest() {
        // Empty fields get an error on both the number and the password.
        LoginActivity1 empty = login("", "");
        assertNotNull(((TextView) empty.findViewById(R.id.register_usre)).getError());
        assertNotNull(((TextView) empty.findViewById(R.id.register_password)).getError());
        LoginActivity1 malformed = login("10012345678", "x");
        assertNotNull(((TextView) malformed.findViewById(R.id.register_usre)).getError());
        // No dialog and no started screen is how this test shows that no request was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(malformed).getNextStartedActivity());
    }

    @Test
    public void registerAndResetSendTheirCodeRequestToTheBackend() throws Exception {
        RegisterActivity1 register = Robolectric.buildActivity(RegisterActivity1.class).setup().get();
        ((EditText) register.findViewById(R.id.register_iphone)).setText("13812345678");
        // before a code is requested, no entered code passes, not even the unset 0
        ((EditText) register.findViewById(R.id.register_code)).setText("0");
        ((EditText) register.findViewById(R.id.register_password)).setText("secret");
        ((EditText) register.findViewById(R.id.register_ok_password)).setText("secret");
        register.onClick(register.findViewById(R.id.tv_zhuce));
        // The code is checked before any request, so the register button only shows the code error
        // here.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.codeinput_error), ShadowToast.getTextOfLatestToast());
        register.onClick(register.findViewById(R.id.tv_code));
        await(() -> server.smsReceived.size() == 1);

        // reset sends a code only to a registered number
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((TextView) reset.findViewById(R.id.register_iphone)).setText("13812345678");
        // The number is not registered yet, so reset must refuse, and the SMS count stays at 1.
        reset.onClick(reset.findViewById(R.id.tv_code));
        String unregistered = RuntimeEnvironment.getApplication().getString(R.string.number_not_yet_registered);
        await(() -> unregistered.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.smsReceived.size());

        // Once the account exists, the same button sends a second SMS request.
        createResident("13812345678", "secret");
        reset.onClick(reset.findViewById(R.id.tv_code));
        await(() -> server.smsReceived.size() == 2);
        // the body is encrypted with the placeholder key, so the stand-in can't read it and the
        // request is refused: the screen says so
        String failed = RuntimeEnvironment.getApplication().getString(R.string.code_request_failed);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileShowsTheStoredNamesAndLoggingOutClearsThem() {
        prefs.setTellNumber("13812345678");
        prefs.setUserNickname("Ann");
        prefs.setSex("Female");
        prefs.setDateofbirth("1990-02-03");
        // Home is opened first so the test can see logging out close it as well.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The profile fills its fields from the values stored just above.
        assertEquals("Ann", profile.nickName.getText().toString());
        assertEquals("Female", profile.userinfosex.getText().toString());
        assertEquals("1990-02-03", profile.userinfodateofbirth.getText().toString());
        assertEquals("13812345678", ((TextView) profile.findViewById(R.id.userinfo_tellnumber)).getText().toString());

        // Logging out clears the stored number and nickname, opens login, and finishes both
        // profile and home.
        profile.findViewById(R.id.userinfo_btn_quite).performClick();
        assertNull(prefs.getTellNumber());
        assertNull(prefs.getUserNickname());
        assertEquals(LoginActivity1.class, classOf(shadowOf(profile).getNextStartedActivity()));
        assertTrue(profile.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void modifyScreensSaveThroughTheBackend() throws Exception {
        // The account and the stored number are both needed, because the edit screens save through
        // the backend for that number.
        createResident("13812345678", "secret");
        prefs.setTellNumber("13812345678");

        ModifyNickNameActivity name = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        ((EditText) name.findViewById(R.id.ed_name)).setText("Ben");
        name.findViewById(R.id.btn_amend).performClick();
        // The nickname is stored only after the backend answers, so the test polls for it.
        await(() -> "Ben".equals(prefs.getUserNickname()));

        ModifySexActivity sex = Robolectric.buildActivity(ModifySexActivity.class).setup().get();
        ((RadioButtonGroup_Flexbox) sex.findViewById(R.id.flexboxLayout_radionbutton)).setChecedkByIDString("2");
        sex.findViewById(R.id.btn_amend).performClick();
        // the id and the name are kept apart
        await(() -> "2".equals(prefs.getSexId()));
        assertEquals("Female", prefs.getSex());
    }

    @Test
    public void otherVersionSignInScreensRunWithTheSignInStandIns() {
        // This sign-in screen's WeChat button leads to the phone registration screen and marks it
        // with where = "sns".
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onClick(login.findViewById(R.id.login_btn_wechat));
        Intent phone = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity1.class, classOf(phone));
        assertEquals("sns", phone.getStringExtra("where"));
        // there is no QQ app: the stand-in reports an error to the screen's listener
        login.onClick(login.findViewById(R.id.login_btn_qq));
        assertEquals("授权出错！", ShadowToast.getTextOfLatestToast());

        // WeChat hands its answer to WXEntryActivity, which then asks the WeChat web API (the stand-in)
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("errCode", 0).putExtra("code", "c1");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        // A copy of the answer with errCode changed to -2, so only the result code differs.
        Intent cancelled = new Intent(answer).putExtra("errCode", -2);
        Robolectric.buildActivity(WXEntryActivity.class, cancelled).setup();
        assertEquals("发送取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheAccountInvalidatesItAndClosesEveryScreen() throws Exception {
        // The resident id is stored so that the cancel request names this account.
        prefs.setresidentId(createResident("13812345678", "secret"));
        prefs.setTellNumber("13812345678");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The confirm dialog is built on the profile screen and shown directly, not through the
        // profile's own button.
        LogoutDialogActivity cancel = new LogoutDialogActivity(profile);
        cancel.show();
        cancel.findViewById(R.id.btn_ok).performClick();
        // Home closes only after the backend confirms the cancel, so the test waits for it.
        await(home::isFinishing);
        assertTrue(profile.isFinishing());
        assertNull(prefs.getTellNumber());
        assertEquals(LoginActivity1.class, classOf(shadowOf(profile).getNextStartedActivity()));

        // Logging in with the same details after the cancel must now report that the account does
        // not exist.
        login("13812345678", "secret");
        String unknown = RuntimeEnvironment.getApplication().getString(R.string.does_not_exist);
        await(() -> unknown.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clearingTheProfileResetsItOnceAndLogsOut() throws Exception {
        createResident("13812345678", "secret");
        prefs.setTellNumber("13812345678");
        // These values make the profile show the placeholders, the state that the clear dialog
        // refuses to clear again.
        prefs.setUserNickname("未命名");
        prefs.setSex("未说明");
        prefs.setDateofbirth("0001-01-01");
        UserInfoActivity cleared = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ClearDialogActivity again = new ClearDialogActivity(cleared);
        again.show();
        again.findViewById(R.id.btn_ok).performClick();
        // a profile that already shows the placeholders is not cleared again
        assertEquals("不可重复清空", ShadowToast.getTextOfLatestToast());
        // The number is still stored, so refusing the clear did not log the user out.
        assertEquals("13812345678", prefs.getTellNumber());

        // A real nickname makes the profile differ from the placeholders, so this clear goes
        // ahead.
        prefs.setUserNickname("Ann");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ClearDialogActivity clear = new ClearDialogActivity(profile);
        clear.show();
        clear.findViewById(R.id.btn_ok).performClick();
        // The clear logs out once the backend answers: home closes, the nickname is removed and
        // the profile finishes.
        await(home::isFinishing);
        assertNull(prefs.getUserNickname());
        assertTrue(profile.isFinishing());
    }
}

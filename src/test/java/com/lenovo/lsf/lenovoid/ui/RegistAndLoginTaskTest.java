/*
 * Registers a phone number through RegistByPhoneActivity's inner task and checks which ticket the
 * task returns. The code is requested first so that the server has one for sentCode to return. The
 * task then runs as an AsyncTask and is waited for until FINISHED. Its "st" extra must equal the
 * stored auth token for the realm and must differ from the stored TgtData entry.
 */
package com.lenovo.lsf.lenovoid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.SignInStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Registering with a phone number signs in and hands the caller the realm's service ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistAndLoginTaskTest {
    @Rule
    public final SignInStandIn signIn = new SignInStandIn();

    @Test
    public void registrationReturnsTheServiceTicketNotTheLoginTicket() throws Exception {
        RegistByPhoneActivity screen = Robolectric.buildActivity(RegistByPhoneActivity.class)
                .setup().get();
        String phone = "13900000009";
        // Without this request the server has no code for the number.
        assertTrue(LenovoIdServerApi.getRegistByPhoneVC(screen, phone).isSuccess());
        // An inner-class task needs the screen as its enclosing instance.
        BaseActivity.RegistAndLoginTask task = screen.new RegistAndLoginTask();
        task.registWithPhone(phone, signIn.server().sentCode(phone, 1), "+86", "store.example", null);
        assertTrue("timed out", MainLooper.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED));
        String st = task.getLoginData().getStringExtra("st");
        // Both values are read from the SDK's store for this number, so the returned ticket is
        // compared with what the task saved.
        assertEquals(DataCache.getInstance().getAuthTokenByColumName(screen, phone,
                "store.example", "authtoken"), st);
        assertNotEquals(DataCache.getInstance().getUserData(screen, "TgtData", phone), st);
    }
}

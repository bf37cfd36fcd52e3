/*
 * Drives the invitation screen under Robolectric against the stub server, checking the shown
 * invite code, the friend count, copying, entering friends' codes and the per-app share texts. The
 * prefs helper opens the same "invitation_config" store the app writes its uuid_key and
 * recmdId_key to, so tests can compare against it or plant a stale uuid to force a new
 * registration. open waits until the code view is filled, and send types a code, presses send,
 * dismisses the answer alert and returns its message. The last tests call InvitationLogicImpl's
 * data requests directly and rename a file through DirFileOpeTool.
 */
package com.app.busaikukameraen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.app.busaikukameraen.AppTestBase;
import com.app.busaikukameraen.R;
import com.app.busaikukameraen.invite.DirFileOpeTool;
import com.app.busaikukameraen.invite.IInvitationLogic;
import com.app.busaikukameraen.invite.InvitationLogicImpl;
import com.app.busaikukameraen.utils.HttpTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

public class InviteActivityTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("invitation_config", Context.MODE_PRIVATE);
    }

    private static String text(InviteActivity invite, int id) {
        return ((TextView) invite.findViewById(id)).getText().toString();
    }

    private static InviteActivity open() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The code view starts empty and is filled only after the asynchronous registration
        // answer, so waiting for text guarantees later steps see a registered device.
        waitUntil(() -> !text(invite, R.id.invitecode).isEmpty());
        return invite;
    }

    /** Sends the code and returns the answer's text, closing the alert. */
    private static String send(InviteActivity invite, String code) {
        ((TextView) invite.findViewById(R.id.invitecode2)).setText(code);
        invite.findViewById(R.id.send).performClick();
        Dialog answer = alert();
        // The alert is dismissed before its message is read, so every send call leaves no dialog
        // open for the next one.
        answer.findViewById(R.id.ok).performClick();
        return text(answer, R.id.content);
    }

    @Test
    public void showsCodeAndCountCopiesRegistersAndShares() throws Exception {
        String code = text(open(), R.id.invitecode);
        // The shown code must be exactly the one persisted under recmdId_key.
        assertEquals(prefs().getString("recmdId_key", null), code);
        // Registers a fresh device as having entered this code, so reopening the screen must
        // report a count ending in " 1".
        enter(device()[0], code);
        InviteActivity invite = open();
        assertTrue(text(invite, R.id.people_count).endsWith(" 1"));

        invite.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(invite.getString(R.string.copy_ok), text(alert(), R.id.content));
        alert().findViewById(R.id.ok).performClick();

        // Padding and lower-casing a valid code still yields success, so the activity must ignore
        // surrounding spaces and letter case.
        assertEquals(invite.getString(R.string.success), send(invite, " " + device()[1].toLowerCase() + " "));
        // After one accepted code the input is locked and replaced by the have_input text.
        assertFalse(invite.findViewById(R.id.invitecode2).isEnabled());
        assertEquals(invite.getString(R.string.have_input), text(invite, R.id.invitecode2));

        // The three social apps must look installed for their buttons to share; email needs no
        // package.
        install("com.twitter.android", "jp.naver.line.android", "com.facebook.katana");
        int[] buttons = {R.id.twitter, R.id.line, R.id.facebook, R.id.email};
        String[] texts = {"Make funny faces with me! My invite code: " + code + " #FunnyCamera",
            "Let's take funny photos together! Enter my invite code " + code + " in the app.",
            "I'm making funny photos. Join me with invite code " + code + "!",
            "Hi,\nTry this funny camera app and enter my invite code: " + code + "\n"};
        // Button i pairs with texts[i]; shared unwraps a chooser so each inner intent's text is
        // compared.
        for (int i = 0; i < buttons.length; i++) {
            invite.findViewById(buttons[i]).performClick();
            assertEquals(texts[i], ShareImageActivityTest.shared(invite).getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void wrongCodesShowTheirMessagesAndEmptyCodeSendsNothing() throws Exception {
        InviteActivity invite = open();
        String own = text(invite, R.id.invitecode);
        // A blank code must open no dialog, so the count of shown dialogs is taken before and
        // compared after.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ((TextView) invite.findViewById(R.id.invitecode2)).setText("   ");
        invite.findViewById(R.id.send).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        // An unregistered code, then the device's own code, each give their own notice.
        assertEquals(invite.getString(R.string.recomend_other_notice2), send(invite, "000000"));
        assertEquals(invite.getString(R.string.recomend_other_notice3), send(invite, own));
        String[] friend = device();
        // The friend has already entered this device's code, so entering the friend's code back is
        // refused with notice5.
        enter(friend[0], own);
        assertEquals(invite.getString(R.string.recomend_other_notice5), send(invite, friend[1]));
        String[] other = device();
        // With the server down the network failure message is shown; the flag is cleared straight
        // after so later requests work.
        StubServer.down(true);
        assertEquals(invite.getString(R.string.recomend_other_notice1), send(invite, other[1]));
        StubServer.down(false);
        // Records on the server that this device already entered a code, so any further code is
        // refused with notice4.
        enter(prefs().getString("uuid_key", null), other[1]);
        assertEquals(invite.getString(R.string.recomend_other_notice4), send(invite, device()[1]));
    }

    @Test
    public void unknownUuidRegistersAgain() {
        // A uuid the server does not know plus an old code must trigger a new registration on
        // open.
        prefs().edit().putString("uuid_key", "gone").putString("recmdId_key", "OLD123").commit();
        InviteActivity invite = open();
        // Using "gone" as the default also fails if the key was removed, so this proves a new uuid
        // was stored.
        assertNotEquals("gone", prefs().getString("uuid_key", "gone"));
        // The code shown after re-registration is the newly stored one, not the planted one.
        assertEquals(prefs().getString("recmdId_key", null), text(invite, R.id.invitecode));
    }

    /** Runs the request and returns what reached its listener once any re-login has finished. */
    private static List<String> results(BiConsumer<Context, HttpTool.CallBackListener> request) {
        // Each callback appends a tag, so the list shows both which callbacks fired and how many
        // times.
        List<String> results = new ArrayList<>();
        request.accept(RuntimeEnvironment.getApplication(), new HttpTool.CallBackListener() {
            @Override
            public void onComplete(HashMap<String, Object> values) {
                results.add("complete");
            }

            @Override
            public void onError(HttpTool.ErrorInfo errorInfo) {
                results.add("error " + errorInfo.getErrorCode());
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        // Waits for a first outcome and for uuid_key to be set again, since a re-login rewrites
        // it, then idles the main looper so any further queued callbacks land before the list is
        // returned.
        waitUntil(() -> !results.isEmpty() && prefs().getString("uuid_key", null) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void dataRequestsReportOneErrorWhenDownOrExpired() {
        open();
        IInvitationLogic logic = new InvitationLogicImpl();
        List<BiConsumer<Context, HttpTool.CallBackListener>> requests = Arrays.asList(
            logic::setSaveData, logic::getSaveData, logic::getCloseData, logic::getCompleteData);
        for (BiConsumer<Context, HttpTool.CallBackListener> request : requests) {
            StubServer.down(true);
            // A server outage must reach the listener exactly once, as error 503.
            assertEquals(Arrays.asList("error 503"), results(request));
            StubServer.down(false);
            // A stale uuid must give exactly one error -65535 and leave a new uuid stored.
            prefs().edit().putString("uuid_key", "gone").commit();
            assertEquals(Arrays.asList("error -65535"), results(request));
            assertNotEquals("gone", prefs().getString("uuid_key", null));
        }
    }

    @Test
    public void renameAddsTheOldExtensionInDottedFolders() throws Exception {
        // The dot in the folder name checks that the kept extension is taken from the file name:
        // photo.jpg renamed to "new" becomes new.jpg.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.b");
        dir.mkdirs();
        new File(dir, "photo.jpg").createNewFile();
        assertTrue(DirFileOpeTool.getInstance().renameDirOrFile(dir + "/photo.jpg", "new"));
        assertTrue(new File(dir, "new.jpg").exists());
    }
}

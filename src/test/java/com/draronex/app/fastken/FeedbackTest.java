package com.draronex.app.fastken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.draronex.app.fastken.act.FeedbackActivity;
import com.draronex.app.fastken.act.SetActivity;
import com.draronex.app.fastken.net.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The feedback screen, its picture upload and its submit, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static final String STORED = "https://api.backend.example/stub/feedback";

    private FeedbackActivity open() throws Exception {
        SetActivity set = Host.settings();
        set.findViewById(R.id.btn_feedback).performClick();
        return Host.next(set, FeedbackActivity.class);
    }

    /** Picks a picture through the popup's photo button, as a gallery would answer. */
    private static void pick(FeedbackActivity feedback) throws Exception {
        feedback.findViewById(R.id.iv_image).performClick();
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_select_photo).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(feedback.getCacheDir(), "gallery.png");
        try (InputStream in = new URL("http://adservice.example/media/banner.png").openStream()) {
            Files.write(picture.toPath(), in.readAllBytes());
        }
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void pickedPictureIsUploadedShownAndSentWithTheFeedback() throws Exception {
        FeedbackActivity feedback = open();
        pick(feedback);
        ImageView slot = feedback.findViewById(R.id.iv_image);
        Host.waitFor(() -> slot.getDrawable() instanceof BitmapDrawable);

        ((EditText) feedback.findViewById(R.id.et_content)).setText("Search is great");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("me@mail.example");
        feedback.findViewById(R.id.btn_submit).performClick();
        Host.waitFor(feedback::isFinishing);
        String stored = Host.stub(STORED);
        assertTrue(stored, stored.matches("(?s).*\"content\": \"Search is great\", \"contact\": \"me@mail.example\", "
                + "\"image\": \"https://api.backend.example/files/\\d+_feedback_photo\\.\\w+\".*"));
    }

    @Test
    public void failedUploadAndSubmitAreToastedAndTheScreenStays() throws Exception {
        FeedbackActivity feedback = open();
        try {
            Host.stub(Host.RESET + "?down=/data/feedback/upload/file");
            pick(feedback);
            Host.waitFor(() -> ShadowToast.shownToastCount() == 1);
            Host.stub(Host.RESET + "?down=/data/feedback/submit");
            ((EditText) feedback.findViewById(R.id.et_content)).setText("Search is great");
            feedback.findViewById(R.id.btn_submit).performClick();
            Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
        } finally {
            Host.stub(Host.RESET);
        }
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void anImageThatCannotBeReadGivesNull() throws Exception {
        List<Bitmap> got = new ArrayList<>();
        HttpManager.Companion.getInstance().loadImage("https://api.backend.example/files/none.png", got::add);
        Host.waitFor(() -> !got.isEmpty());
        assertNull(got.get(0));
    }

    @Test
    public void emptyContentIsRefused() throws Exception {
        FeedbackActivity feedback = open();
        String before = Host.stub(STORED);
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals(feedback.getString(R.string.hint_please_enter_content), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        Host.waitFor(() -> true);
        assertEquals(before, Host.stub(STORED));
        assertTrue(!feedback.isFinishing());
    }
}

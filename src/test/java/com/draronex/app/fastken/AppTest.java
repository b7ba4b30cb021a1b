package com.draronex.app.fastken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draronex.app.fastken.act.AboutActivity;
import com.draronex.app.fastken.act.HelpActivity;
import com.draronex.app.fastken.act.MainActivity;
import com.draronex.app.fastken.act.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, splash, selectors, settings, about and help pages, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void splashHandsOverToTheMainScreen() throws Exception {
        MainActivity main = Host.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_right).getVisibility());
        assertEquals("System", ((TextView) main.findViewById(R.id.btn_sys)).getText().toString());
    }

    @Test
    public void eachSelectorSetsItsButtonsLabel() throws Exception {
        MainActivity main = Host.launch();
        main.findViewById(R.id.btn_sys).performClick();
        Dialog systems = ShadowDialog.getLatestDialog();
        systems.findViewById(R.id.tv_second).performClick();
        assertEquals("macOS(Darwin)", ((TextView) main.findViewById(R.id.btn_sys)).getText().toString());
        assertTrue(!systems.isShowing());

        main.findViewById(R.id.btn_classify).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, kinds.findViewById(R.id.tv_second).getVisibility());
        kinds.findViewById(R.id.tv_first).performClick();
        assertEquals("Unix", ((TextView) main.findViewById(R.id.btn_classify)).getText().toString());
    }

    @Test
    public void settingsShowTheInstalledVersion() throws Exception {
        assertEquals("1.1.0", ((TextView) Host.settings().findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        SetActivity set = Host.settings();
        set.findViewById(R.id.btn_about).performClick();
        AboutActivity about = Host.next(set, AboutActivity.class);
        assertEquals("version 1.1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void helpLoadsItsPage() throws Exception {
        SetActivity set = Host.settings();
        set.findViewById(R.id.btn_help).performClick();
        WebView web = Host.next(set, HelpActivity.class).findViewById(R.id.help_web_view);
        assertEquals("https://gateway.example/h5/post/index?type=1", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}

/*
 * Drives MainActivity's search from question to rows. search launches the activity, picks the
 * first option in the system dialog and then in the category dialog, types the question and taps
 * search. rows waits for the RecyclerView to get its MainAdapter, which is set only once the
 * answer arrives, and returns the adapter's rows. The tests check the row types and values, the
 * toast for a failed request, the toast for each missing input, and copying a command row.
 */
package com.draronex.app.fastken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.draronex.app.fastken.act.MainActivity;
import com.draronex.app.fastken.adapter.MainAdapter;
import com.draronex.app.fastken.entity.MainValueEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Search through the stand-in, the checks before it, and copy. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Replaced on each launch; choose and ask act on whichever activity it holds, so a launch must
     * come before them.
     */
    private MainActivity main;

    /**
     * Clicks the option with the given id in the dialog that the button just opened; tv_first
     * takes the dialog's first option.
     */
    private void choose(int button, int option) {
        main.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
    }

    private void ask(String question) {
        ((EditText) main.findViewById(R.id.et_question)).setText(question);
        main.findViewById(R.id.iv_search).performClick();
    }

    private void search(String question) throws Exception {
        main = Host.launch();
        choose(R.id.btn_sys, R.id.tv_first);
        choose(R.id.btn_classify, R.id.tv_first);
        ask(question);
    }

    private List<MainValueEntity> rows(String question) throws Exception {
        search(question);
        RecyclerView list = main.findViewById(R.id.main_rv);
        Host.waitFor(() -> list.getAdapter() != null);
        return ((MainAdapter) list.getAdapter()).getData();
    }

    private static List<Integer> types(List<MainValueEntity> rows) {
        List<Integer> types = new ArrayList<>();
        for (MainValueEntity row : rows) types.add(row.getItemType());
        return types;
    }

    @Test
    public void searchSortsTheAnswerIntoTheFourRowTypes() throws Exception {
        List<MainValueEntity> rows = rows("how to list files");
        // For this question the rows come as types 2, 1, 3, 1, 4, and the command sits at index 2
        // with its leading space kept.
        assertEquals(List.of(2, 1, 3, 1, 4), types(rows));
        assertTrue(rows.get(0).getItemValue().startsWith("question id "));
        assertEquals(" ls -la", rows.get(2).getItemValue());
        // Replacing reset with reports in the reset address reads the recorded reports, which must
        // contain the chosen Unix and Ubuntu options.
        assertTrue(Host.stub(Host.RESET.replace("reset", "reports")).contains("uname=[[Unix]]osname=[[Ubuntu]]"));
    }

    @Test
    public void aFailedSearchIsToasted() throws Exception {
        Host.stub(Host.RESET + "?down=/fastken/search/unix");
        try {
            search("list files");
            Host.waitFor(() -> main.getString(R.string.hint_search_fail).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The reset runs even when the test fails, so the downed search path does not break
            // later tests.
            Host.stub(Host.RESET);
        }
    }

    @Test
    public void anUnknownQuestionShowsTheNoMatchAnswer() throws Exception {
        List<MainValueEntity> rows = rows("make coffee");
        assertEquals(List.of(4, 4), types(rows));
        assertEquals("No command found for \"make coffee\" on Ubuntu.", rows.get(0).getItemValue());
    }

    @Test
    public void eachMissingInputGivesItsToastAndSendsNothing() throws Exception {
        main = Host.launch();
        // The inputs are checked in order: question, then system, then category. Each ask
        // therefore gets the toast of the first input that is still missing.
        ask("");
        assertEquals(main.getString(R.string.et_hint_question), ShadowToast.getTextOfLatestToast());
        ask("list files");
        assertEquals(main.getString(R.string.hint_please_select_sys), ShadowToast.getTextOfLatestToast());
        choose(R.id.btn_sys, R.id.tv_first);
        ask("list files");
        assertEquals(main.getString(R.string.hint_please_select_classify), ShadowToast.getTextOfLatestToast());
        // The pause gives any request sent by mistake time to answer; the list must still have no
        // adapter afterwards.
        Thread.sleep(500);
        Host.waitFor(() -> true);
        assertNull(((RecyclerView) main.findViewById(R.id.main_rv)).getAdapter());
    }

    @Test
    public void copyPutsTheCommandOnTheClipboard() throws Exception {
        rows("list files");
        RecyclerView list = main.findViewById(R.id.main_rv);
        // Measuring and laying out makes the RecyclerView bind its rows; before that it has no
        // view holder for position 2.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(" ls -la", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.hint_copy_success), ShadowToast.getTextOfLatestToast());
    }
}

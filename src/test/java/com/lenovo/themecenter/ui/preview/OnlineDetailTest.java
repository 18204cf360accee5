/*
 * Runs ThemePreviewBaseActivity for theme 102 under Robolectric with the store rule active. It
 * checks comments posted from the detail screen and from the full list, also after recreation, the
 * reply title CommentAdapter gives when the parent comment is missing, and the bottom bar's drawn
 * label. openDetail builds the Resource from JSON and starts the activity with it as the only
 * extra. rows strips ListView's header and footer wrapping, so counts are of comment rows alone,
 * and content reads the text of row 0.
 */
package com.lenovo.themecenter.ui.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lenovo.themecenter.AppData;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.model.ResourceUtils;
import com.lenovo.themecenter.ui.model.Comment;
import com.lenovo.themecenter.ui.model.Resource;
import com.lenovo.themecenter.util.ZipFileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;

/** The online detail of the store stand-in's free theme 102, as its list entry opens it. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDetailTest {

    @Rule
    public final StoreStandIn store = new StoreStandIn();

    @Test
    public void commentAfterTheAutomaticLoginShowsInBothLists() throws Exception {
        store.registerSession();
        // Signed in: the app holds the account's ticket, but the store session is not logged in yet.
        AppData.getInstance().setSt("ticket-of-a-signed-in-account");
        // The unzip below writes under the external files directory, so storage is reported as
        // mounted before it runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Theme 102's package contents sit in Download/themesuite/102 before the detail screen
        // opens, so the screen starts with them on disk.
        ZipFileUtils.unZip("stubs/themestore/static/packages/102.zip",
                ResourceUtils.getExternalFilesDir(null) + "/Download/themesuite/102");
        ThemePreviewBaseActivity detail = openDetail();

        detail.findViewById(R.id.btn_comment).performClick();
        // Running what the click posted to the main looper makes the dialog exist before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText1)).setText("Calm colours");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView comments = (ListView) detail.findViewById(R.id.listview_preveiw);
        // Posting finishes after the click returns, so the main looper is idled until the
        // condition holds; the count is of wrapped rows, without header or footer views.
        assertTrue("comment not shown", MainLooper.idleUntil(() -> rows(comments).getCount() == 1));
        assertEquals("Calm colours", content(comments));

        // The outer adapter's count includes headers and footers, so its last position is the
        // list's footer view; clicking it is expected to start the full comment list, whose intent
        // is replayed just below.
        comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments).performClick();
        Intent all = shadowOf(detail).getNextStartedActivity();
        ActivityController<ThemeCommentActivity> listScreen =
                Robolectric.buildActivity(ThemeCommentActivity.class, all).setup();
        ListView allComments = (ListView) listScreen.get().findViewById(R.id.listView1);
        assertTrue("full list empty", MainLooper.idleUntil(() -> rows(allComments).getCount() == 1));
        assertEquals("Calm colours", content(allComments));

        // Recreated, as on a turn, the full list posts a comment of its own and shows it on top.
        ThemeCommentActivity list = listScreen.recreate().get();
        ListView turned = (ListView) list.findViewById(R.id.listView1);
        // Recreation reloads the list; waiting for the first comment to come back makes the later
        // count of 2 mean exactly one new row.
        assertTrue("full list empty", MainLooper.idleUntil(() -> rows(turned).getCount() == 1));
        list.findViewById(R.id.comment_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.EditText1)).setText("Owls at dusk");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("comment not shown", MainLooper.idleUntil(() -> rows(turned).getCount() == 2));
        assertEquals("Owls at dusk", content(turned));
    }

    /** The store's page holds a reply to comment 2, which is gone: the reply is titled by its author. */
    @Test
    public void aReplyToACommentNotInThePageShowsItsAuthorAlone() {
        Comment.GetCommentsRequest page = new Gson().fromJson("{\"result\":0,\"data\":{\"allCount\":2,"
                + "\"count\":2,\"list\":[{\"id\":3,\"replyId\":2,\"originalId\":1,\"custUserId\":7,"
                + "\"userName\":\"Owl fan\",\"content\":\"Agreed\"},{\"id\":1,\"replyId\":0,"
                + "\"originalId\":0,\"custUserId\":5,\"userName\":\"Night reader\",\"content\":\"Calm colours\"}]}}",
                Comment.GetCommentsRequest.class);
        CommentAdapter adapter = new CommentAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<Comment>(), new Handler(Looper.getMainLooper()));
        adapter.refreshData(page.getData().getList());
        // The reply comes first in the page's list, so row 0 is expected to be its row.
        View row = adapter.getView(0, null, null);
        assertEquals("Owl fan",
                ((TextView) row.findViewById(R.id.comment_reply_title)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bottomButtonShowsItsLabel() throws Exception {
        ThemePreviewBaseActivity detail = openDetail();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = detail.findViewById(R.id.set_layout);
        TextView label = (TextView) bar.findViewById(R.id.set_text);
        // openDetail's JSON has isPay 0, and the label is expected to be the free download text.
        assertEquals(detail.getString(R.string.free_download), label.getText().toString());
        Bitmap shown = draw(bar);
        label.setVisibility(View.INVISIBLE);
        // Equal bitmaps would mean the label added no pixels while it was visible, for example
        // text drawn in the background's colour or clipped off, and then the test fails.
        assertFalse("label hidden", shown.sameAs(draw(bar)));
    }

    /**
     * The view must already be laid out: Bitmap.createBitmap throws IllegalArgumentException for a
     * width or height of 0.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private ThemePreviewBaseActivity openDetail() {
        Resource nightOwl = new Gson().fromJson("{\"resId\":102,\"pkgId\":1020,\"name\":\"Night Owl\","
                + "\"resTypeId\":1,\"isPay\":0,\"versionCode\":\"1\",\"snapList\":[{\"imgAddr\":\"img/snap.png\"}]}",
                Resource.class);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ThemePreviewBaseActivity.class)
                .putExtra("com.themecenter.objecttran.ser", nightOwl);
        return Robolectric.buildActivity(ThemePreviewBaseActivity.class, intent).setup().get();
    }

    private static ListAdapter rows(ListView list) {
        // The cast holds only while the list has a header or footer, since ListView wraps its
        // adapter in HeaderViewListAdapter only then; the wrapped adapter counts comment rows
        // alone.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String content(ListView list) {
        // Each call inflates a new view for row 0, since convertView is null, and reads the text
        // the tests compare with a comment's content.
        return ((TextView) rows(list).getView(0, null, list).findViewById(R.id.textView_comment_number))
                .getText().toString();
    }
}

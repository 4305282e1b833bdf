/*
 * Exercises a branch's comments tab against the test web service. Comments posted straight to the
 * server appear with the writer's name, a rating icon and a picture. Comments with no "rta" key,
 * or an "rta" of null, are still listed. A new comment needs a rating and non-blank text, and its
 * trailing space is dropped before it is stored. A long press offers deletion only on the session
 * user's own comment. comment() writes through call() with another user's session tokens. tab()
 * opens the tab and polls the main looper until an expected text shows, so each test reads the
 * list only after the reply has been drawn.
 */
package com.renridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RestauranteComentariosTest extends BranchScreen {

    /** Posts a comment at the server as another user of the app would. */
    void comment(JSONObject user, String text, String like) throws Exception {
        // The _session value and the two tokens that register() returned authenticate the post as
        // that user. like is passed as given: the tests show "2" drawn with the red dislike icon
        // and "1" with the green like icon.
        call("tp", "19", "resp", "101", "comment", text, "like", like, "_session", user.getString("_session"),
                "_token_a", user.getString("_token_a"), "_token_b", user.getString("_token_b"));
    }

    /** Opens branch 101 and its "Comentarios" tab, once the list shows this text. */
    ListView comments(String shown) throws Exception {
        return tab(open("La Hamburguesería del Parque", "Parque Central"), shown);
    }

    /** Opens the branch's "Comentarios" tab, once the list shows this text. */
    ListView tab(RestauranteFragment rf, String shown) {
        // Tapping the tab's layout queues a fragment transaction. Executing pending transactions
        // makes the comment list exist before findViewById looks for it.
        rf.getView().findViewById(R.id.lyRestaurantComments).performClick();
        main.getFragmentManager().executePendingTransactions();
        ListView list = main.findViewById(R.id.lsVRestComments);
        // The list fills from a network reply, so each poll first runs queued main-looper work and
        // then searches the list for the text.
        waitFor(() -> { idle(); return has(list, shown); });
        return list;
    }

    @Test
    public void tabListsTheBranchComments() throws Exception {
        comment(register("bea@example.com"), "Llegó frío", "2");
        ListView list = comments("Llegó frío");
        View row = row(list, "Llegó frío");
        assertEquals("bea Ruiz", ((TextView) row.findViewById(R.id.lblUserComment)).getText().toString());
        assertEquals(R.drawable.rest_comment_dislike_icon_red,
                shadowOf(((ImageView) row.findViewById(R.id.imgVLike)).getDrawable()).getCreatedFromResId());
        // the writer's picture, from the server, rounded to the laid-out view's size
        ImageView pic = row.findViewById(R.id.imgVUserPic);
        // Picasso's dispatcher hands finished pictures on in batches, after 200 ms of the clock
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); return pic.getDrawable() instanceof BitmapDrawable; });
        // The bitmap is as wide as the laid-out view, which shows the picture was scaled to the
        // view rather than kept at its source size.
        assertEquals(pic.getWidth(), ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void listsCommentsTheRestaurantHasNotAnswered() throws Exception {
        RestauranteFragment rf = open("La Hamburguesería del Parque", "Parque Central");
        // Holds the user, deletion flag, rating and date fields that both canned comments share.
        // The first comment then has no rta key, and the second has rta as JSON null.
        String by = "\"user\":{\"name\":\"bea\",\"lastname\":\"Ruiz\",\"picture\":{\"prefix\":\"//127.0.0.1/\",\"t03\":\"b.png\"}},"
                + "\"delete\":false,\"like\":\"1\",\"date\":\"2024-05-01 12:00:00\",";
        answering(200, "{\"comments\":[{\"id\":\"1\"," + by + "\"comment\":\"Sin rta\"},{\"id\":\"2\"," + by + "\"comment\":\"Rta nula\",\"rta\":null}]}");
        // Both comments must be listed, so neither a missing rta nor a null one hides a comment.
        assertTrue(has(tab(rf, "Sin rta"), "Rta nula"));
    }

    @Test
    public void postsARatedCommentAndRefusesOneWithoutRatingOrText() throws Exception {
        comment(register("bea@example.com"), "Llegó frío", "2");
        ListView list = comments("Llegó frío");
        View send = main.findViewById(R.id.btnMakeComment);
        EditText text = main.findViewById(R.id.txtUserComment);
        text.setText("Muy rica");
        send.performClick();
        // Text without a rating is refused with the first toast. After like is tapped, the blank
        // text "  " is refused with the second toast, so whitespace counts as no text.
        assertEquals("Debes calificar el comentario", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.imgBtnLike).performClick();
        text.setText("  ");
        send.performClick();
        assertEquals("Debes calificar el comentario o escribir un comentario valido", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server: only the comment posted during setup is
        // stored.
        assertEquals(1, server.comments().size());
        // The trailing space is dropped before sending, since the stored comment reads "Muy rica".
        text.setText("Muy rica ");
        send.performClick();
        waitFor(() -> { idle(); return has(list, "Muy rica"); });
        assertEquals(R.drawable.rest_comment_like_icon_green,
                shadowOf(((ImageView) row(list, "Muy rica").findViewById(R.id.imgVLike)).getDrawable()).getCreatedFromResId());
        // Index 1 is the comment just posted, following the one posted during setup at index 0.
        JSONObject posted = server.comments().get(1);
        assertEquals("Muy rica", posted.getString("comment"));
        assertEquals("1", posted.getString("like"));
    }

    @Test
    public void deletesOnlyOnesOwnComment() throws Exception {
        comment(register("bea@example.com"), "Llegó frío", "2");
        ListView list = comments("Llegó frío");
        // the session user's own comment, posted from the tab
        main.findViewById(R.id.imgBtnLike).performClick();
        ((EditText) main.findViewById(R.id.txtUserComment)).setText("Muy rica");
        main.findViewById(R.id.btnMakeComment).performClick();
        waitFor(() -> { idle(); return has(list, "Muy rica"); });
        // performLongClick returns whether a listener handled the press. It is false on another
        // user's comment and true on the session user's own, where it opens the confirmation
        // dialog.
        assertFalse(row(list, "Llegó frío").performLongClick());
        assertTrue(row(list, "Muy rica").performLongClick());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Eliminar comentario", shadowOf(ask).getTitle().toString());
        // Confirming removes the row once the reply has been handled on the looper. The server
        // then keeps only the other user's comment.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> { idle(); return !has(list, "Muy rica"); });
        assertTrue(has(list, "Llegó frío"));
        assertEquals(1, server.comments().size());
        assertEquals("Llegó frío", server.comments().get(0).getString("comment"));
    }
}

/*
 * Drives the album screen's web tabs under Robolectric, with a local server rule running for each
 * test. Each test opens a tab, then signs in or picks an account, waits for the grid to fill, and
 * may tick two items and check the editor launch. openTab opens the activity and stores it in the
 * activity field, which signIn and importTwo then read, so openTab must run first in every test.
 * signIn replays the login page's redirect by hand rather than loading it in a WebView.
 */
package com.dortera.starvideo.screens;

import static com.dortera.starvideo.screens.AlbumDeviceActivityTest.click;
import static com.dortera.starvideo.screens.AlbumDeviceActivityTest.grid;
import static com.dortera.starvideo.screens.AlbumDeviceActivityTest.open;
import static com.dortera.starvideo.screens.AlbumDeviceActivityTest.tick;
import static com.dortera.starvideo.screens.AlbumDeviceActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.filmorago.share.MediaData;
import com.cydalin.utils.PrefUtils;
import com.video.star.moviefx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import stubs.server.LocalServerRule;

/** The web tabs over the stand-in sign-in and photo services: sign in, list, tick two and import. */
@RunWith(RobolectricTestRunner.class)
public class WebAlbumTabsTest {
    /**
     * Each test runs with this rule; signIn opens a real connection to the URL the login page
     * loads and expects that server to answer it with a redirect.
     */
    @Rule
    public LocalServerRule server = new LocalServerRule();
    /**
     * Set by openTab and replaced on each call, so after the second openTab in the first test, all
     * later helper calls act on the new activity.
     */
    private AlbumDeviceActivity activity;

    /** Opens a web tab with its button, once it shows as many tiles; the first is the login tile until signed in. */
    private GridView openTab(int tab, int button, int tiles) throws Exception {
        activity = open(1);
        activity.findViewById(button).performClick();
        final GridView grid = grid(activity.tabFragments.get(tab));
        // The grid may fill after the click returns, so the test waits for the exact tile count
        // rather than asserting at once; a count of 1 means only the login tile.
        waitFor(() -> grid.getCount() == tiles);
        return grid;
    }

    /** Taps the login tile and signs in as the WebView would: the login page redirects, its client catches it. */
    private void signIn(GridView grid, int shareId) throws Exception {
        click(grid, 0);
        // The login page is started for a result, and its intent must carry the shareId the caller
        // passes.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity(); // the same start
        assertEquals(shareId, login.intent.getIntExtra("shareId", 0));
        final ShareLoginActivity page = Robolectric.buildActivity(ShareLoginActivity.class, login.intent).setup().get();
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page.webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so the 302 and its Location header can be read; following
        // them would fetch the target and lose the header.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // Handing the Location to the page's own WebView client is how a real WebView would report
        // the redirect; the page is then expected to finish with RESULT_OK.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, connection.getHeaderField("Location"), null);
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result goes back to the album activity under the original intent with no data, as it
        // would on a real return.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, null);
    }

    /** Ticks two items and imports them, copied into the new project's folder. */
    private void importTwo(GridView grid, int first, int second) throws Exception {
        tick(grid, first);
        tick(grid, second);
        // Copy mode is set before Next so the checks below can require each clip's path to start
        // with the project path and its file to be non-empty.
        PrefUtils.putBoolean("is_copy_file", true);
        activity.findViewById(R.id.button_next).performClick();
        // The editor may start later than the click, so the test waits until a started activity is
        // queued before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        ArrayList<MediaData> clips = editor.getBundleExtra("bundle").getParcelableArrayList(MainActivity.clipInitKey);
        assertEquals(2, clips.size());
        String project = editor.getBundleExtra("bundle").getString(MainActivity.projectPathKey);
        for (MediaData clip : clips) {
            assertTrue(clip.getPath().startsWith(project));
            assertTrue(new File(clip.getPath()).length() > 0);
        }
    }

    @Test
    public void instagramSignsInListsTheMediaImportsTwoAndLogsOut() throws Exception {
        // After sign-in the grid holds 5 tiles; tile 0 is the one that later offers logout, so the
        // ticks at 1 and 2 land on media.
        GridView grid = openTab(3, R.id.album_web_instagram, 1);
        signIn(grid, 1948);
        assertEquals("Robin Sample", PrefUtils.getString("instagramName", ""));
        assertTrue(PrefUtils.getLong("instagramTokenExpires", 0) > System.currentTimeMillis());
        waitFor(() -> grid.getCount() == 5);
        importTwo(grid, 1, 2);

        // The new activity shows 5 tiles at once, so the sign-in was kept in prefs; confirming the
        // dialog from tile 0 drops the grid back to 1 tile and clears the name.
        GridView again = openTab(3, R.id.album_web_instagram, 5);
        click(again, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> again.getCount() == 1);
        assertEquals("", PrefUtils.getString("instagramName", ""));
    }

    @Test
    public void facebookSignsInListsTheAlbumsOpensOneAndImportsTwo() throws Exception {
        PrefUtils.putString("facebookName", "Robin Sample"); // an expired sign-in shows the login tile
        PrefUtils.putLong("facebookTokenExpires", System.currentTimeMillis() - 1);
        GridView grid = openTab(2, R.id.album_web_facebook, 1);
        signIn(grid, 1945);
        // The 3 tiles are tile 0 plus two albums; opening album 1 swaps the grid's items for
        // media, seen when item 1 becomes MediaData.
        waitFor(() -> grid.getCount() == 3);
        click(grid, 1);
        waitFor(() -> grid.getAdapter().getItem(1) instanceof MediaData);
        importTwo(grid, 1, 2);
    }

    @Test
    public void googlePicksTheDevicesAccountListsItsAlbumsAndImportsTwo() throws Exception {
        // With a device account of this type, tile 0 opens the app's own account list dialog
        // instead of the system chooser.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("robin@example.com", "com.google"));
        GridView grid = openTab(4, R.id.album_web_google, 1);
        click(grid, 0);
        ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.account_list);
        // Row 0 is the only account added above.
        accounts.performItemClick(null, 0, 0);
        waitFor(() -> grid.getCount() == 3);
        // An album's tile recycled for the account tile drops the album's count.
        View tile = grid.getAdapter().getView(1, null, grid);
        grid.getAdapter().getView(0, tile, grid);
        assertEquals("", ((TextView) tile.findViewById(R.id.text_count)).getText().toString());
        click(grid, 1);
        waitFor(() -> grid.getAdapter().getItem(1) instanceof MediaData);
        importTwo(grid, 1, 2);
    }

    @Test
    public void withoutAnAccountOnTheDeviceGoogleAsksTheSystemsChooser() throws Exception {
        // No account is added here, so tile 0 starts the system chooser for a result instead of
        // showing the dialog.
        GridView grid = openTab(4, R.id.album_web_google, 1);
        click(grid, 0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4105, chooser.requestCode);
        // Answering as the chooser would, with an account name, lets the tab list that account's
        // albums, the same 3 tiles as the test above.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "robin@example.com"));
        waitFor(() -> grid.getCount() == 3);
    }
}

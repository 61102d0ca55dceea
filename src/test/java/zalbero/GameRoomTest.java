package zalbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cheerz.swkd2mi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

// The reward game room (swkdGame), entered from the home page's building blocks.
@RunWith(RobolectricTestRunner.class)
public class GameRoomTest {
    private MainActivity a;

    // A new player on the home page: privacy agreed, guide passed; opening book 1 grants the first 50 stars.
    private void home(boolean openBook) {
        a = AppHost.launchToHome();
        swkdBaseLayout home = a.getScene();
        AppHost.click(a.findViewById(R.id.btn_agree));
        View guide = null;
        for (int i = 0; i < home.getChildCount(); i++) {
            if (home.getChildAt(i).getClass() == swkdBaseLayout.class) {
                guide = home.getChildAt(i);
            }
        }
        AppHost.click(guide.findViewById(3));
        AppHost.click(guide.findViewById(4));
        touch(home, MotionEvent.ACTION_DOWN, 1000, 400);
        if (openBook) {
            AppHost.click(home.findViewById(3));
            AppHost.click(a.getScene().findViewById(13));
        }
    }

    private swkdGame room(int n) {
        AppHost.click(a.getScene().findViewById(9 + n));
        return (swkdGame) a.getScene();
    }

    private static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        AppHost.idle();
    }

    private static void tap(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(View v, int x0, int y0, int x1, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private static AbsoluteLayout.LayoutParams lp(View v) {
        return (AbsoluteLayout.LayoutParams) v.getLayoutParams();
    }

    private static View shop(swkdGame g) {
        return (View) g.findViewById(2200).getParent();
    }

    // touches shop item i where it shows on screen
    private static void tapShopItem(swkdGame g, int i) {
        AbsoluteLayout.LayoutParams item = lp(g.findViewById(2200 + i));
        tap(g, item.x + item.width / 2, lp(shop(g)).y + item.y + item.height / 2);
    }

    private static void buy(swkdGame g, int i) {
        AppHost.click(g.findViewById(2015));
        tapShopItem(g, i);
    }

    private String pic(View v) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
        return a.getResources().getResourceEntryName(shadowOf(bitmap).getCreatedFromResId());
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int color(View v) {
        return ((TextView) v).getCurrentTextColor();
    }

    private String saved(String key) {
        return a.getSharedPreferences("gameDatas", 0).getString(key, null);
    }

    private void codeBox(String code) {
        AppHost.click(a.getScene().findViewById(20));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.find(dialog.getWindow().getDecorView(), EditText.class).setText(code);
        AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void blockOpensRoomWithFirstWallsStarCountAndMusic() throws Exception {
        home(true);
        swkdGame g = room(1);
        assertEquals("hz_game_wallpaper_1_1", pic(g.findViewById(1)));
        assertEquals("hz_game_floor_1_1", pic(g.findViewById(2)));
        assertEquals("hz_game_line_1_1", pic(g.findViewById(3)));
        assertEquals("50", text(g.findViewById(2008)));
        Field field = swkdGame.class.getDeclaredField("bgmPlayer");
        field.setAccessible(true);
        MediaPlayer bgm = (MediaPlayer) field.get(g);
        assertTrue(bgm.isPlaying() && bgm.isLooping());
        assertEquals(R.raw.hz_game_bgm, shadowOf(bgm).getSourceResId());
    }

    @Test
    public void shopSellsAffordableItemsOnlyScrollsAndCloses() {
        home(true);
        swkdGame g = room(1);
        View shop = shop(g);
        AppHost.click(g.findViewById(2015));
        assertEquals(0, lp(shop).y);
        assertEquals(View.INVISIBLE, g.findViewById(2015).getVisibility());
        // gameitem_1 prices 10 20 30 50 60 80 against 50 stars
        int[] colors = {Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.RED, Color.RED};
        for (int i = 0; i < colors.length; i++) {
            assertEquals(colors[i], color(g.findViewById(2400 + i)));
        }
        tapShopItem(g, 4);
        assertEquals("50", saved("Game_Star"));
        assertEquals(0, lp(shop).y);
        assertNull(g.findViewById(500));
        // two rows of goods: 848 high, scrolls up to -30 and back down to 0; dragging buys nothing
        drag(g, 300, 600, 300, 300);
        assertEquals(-30, lp(shop).y);
        drag(g, 300, 300, 300, 700);
        assertEquals(0, lp(shop).y);
        assertEquals("50", saved("Game_Star"));

        tapShopItem(g, 1);
        assertEquals("30", text(g.findViewById(2008)));
        assertEquals("30", saved("Game_Star"));
        assertEquals(768, lp(shop).y);
        assertEquals(View.VISIBLE, g.findViewById(2015).getVisibility());
        assertEquals("hz_game_item_2_1", pic(g.findViewById(500)));
        assertEquals("1", saved("MaxItem1_1"));
        assertEquals("2", saved("UserItem_1_1_1"));
        assertEquals(Color.WHITE, color(g.findViewById(2402)));
        assertEquals(Color.RED, color(g.findViewById(2403)));

        AppHost.click(g.findViewById(2015));
        AppHost.click(g.findViewById(2016));
        assertEquals(768, lp(shop).y);
        assertEquals(View.VISIBLE, g.findViewById(2015).getVisibility());

        // a bought item not yet moved stands where it showed on the next visit too
        AbsoluteLayout.LayoutParams bought = lp(g.findViewById(500));
        AppHost.click(g.findViewById(2004));
        View again = room(1).findViewById(500);
        assertEquals(bought.x, lp(again).x);
        assertEquals(bought.y, lp(again).y);
    }

    @Test
    public void placedItemMovesWithItsSavedPlaceAndDeletesForGood() {
        home(true);
        swkdGame g = room(2);
        buy(g, 0);
        View item = g.findViewById(500);
        View del = g.findViewById(15999);
        int x = lp(item).x, y = lp(item).y;
        drag(g, x + 10, y + 10, x + 110, y - 90);
        assertEquals(x + 100, lp(item).x);
        assertEquals(y - 100, lp(item).y);
        assertEquals("" + (x + 100), saved("UserX_1_1_2"));
        assertEquals("" + (y - 100), saved("UserY_1_1_2"));
        assertEquals(lp(item).x + lp(item).width - lp(del).width - 8, lp(del).x);

        // touching elsewhere lets go of the item: delete then does nothing
        tap(g, 900, 700);
        assertEquals(-100, lp(del).y);
        AppHost.click(del);
        assertEquals(item, g.findViewById(500));

        tap(g, x + 110, y - 80);
        AppHost.click(del);
        assertNull(g.findViewById(500));
        assertEquals("-1", saved("UserItem_1_1_2"));
        AppHost.click(g.findViewById(2004));
        assertNull(room(2).findViewById(500));
    }

    @Test
    public void wallFloorAndBandChangeAndAreSavedInEveryRoom() {
        home(false);
        // per room: wall, floor, band pictures and how many of each
        String[][] names = {
            {"hz_game_wallpaper_%d_1", "hz_game_floor_%d_1", "hz_game_line_%d_1"},
            {"hz_game_sky_%d_2", "hz_game_road_%d_2", null},
            {"wallpaper_%d_3", "floor_%d_3", "line_%d_3"},
            {"hz_game_zoo_bg_%d_4", "hz_game_zoo_fl_%d_4", null},
            {"hz_game_sky_%d_5", "hz_game_floor_%d_5", null},
            {"hz_game_sky_%d_6", "hz_game_floor_%d_6", null},
            {"hz_game_sky_%d", "hz_game_floor_%d", null}};
        int[][] counts = {{15, 23, 6}, {4, 12, 0}, {14, 14, 11}, {12, 11, 0}, {4, 4, 0}, {4, 4, 0}, {3, 3, 0}};
        String[] keys = {"Game_Sky1_", "Game_Fl1_", "Game_Line1_"};
        int[] touchY = {200, 740, 540};
        for (int n = 1; n <= 7; n++) {
            swkdGame g = room(n);
            for (int k = 0; k < 3; k++) {
                String name = names[n - 1][k];
                if (name == null) {
                    continue;
                }
                for (int i = 1; i <= counts[n - 1][k]; i++) {
                    String each = String.format(name, i);
                    assertNotEquals(each, 0, a.getResources().getIdentifier(each, "drawable", a.getPackageName()));
                }
                assertEquals(String.format(name, 1), pic(g.findViewById(k + 1)));
                tap(g, 600, touchY[k]);
                String index = saved(keys[k] + n);
                assertNotEquals("1", index);
                assertEquals(String.format(name, Integer.parseInt(index)), pic(g.findViewById(k + 1)));
            }
            AppHost.click(g.findViewById(2004));
        }
    }

    @Test
    public void roomIsAsLeftOnTheNextVisitEvenAfterABook() {
        home(false);
        codeBox("fuxinggaozhao");
        swkdGame g = room(3);
        buy(g, 5);
        View item = g.findViewById(500);
        drag(g, lp(item).x + 5, lp(item).y + 5, 205, 405);
        tap(g, 600, 200);
        tap(g, 600, 540);
        String wall = pic(g.findViewById(1)), band = pic(g.findViewById(3));
        AppHost.click(g.findViewById(2004));
        assertTrue(a.getScene() instanceof swkdHomePage);

        AppHost.click(a.getScene().findViewById(3));
        AppHost.click(a.getScene().findViewById(13));
        g = room(3);
        assertEquals(wall, pic(g.findViewById(1)));
        assertEquals(band, pic(g.findViewById(3)));
        item = g.findViewById(500);
        assertEquals("item_6_3", pic(item));
        assertEquals(200, lp(item).x);
        assertEquals(400, lp(item).y);
        assertEquals("9899", text(g.findViewById(2008)));
    }

    @Test
    public void newWallOfAnotherSizeStaysCentredWhereTheOldOneWas() {
        home(false);
        swkdGame g = room(1);
        View wall = g.findViewById(1);
        AbsoluteLayout.LayoutParams full = lp(wall);
        // the wall shows a picture half its size, centred on the same point
        wall.setLayoutParams(new AbsoluteLayout.LayoutParams(full.width / 2, full.height / 2, full.x + full.width / 4, full.y + full.height / 4));
        tap(g, 600, 200);
        assertEquals(full.width, lp(wall).width);
        assertEquals(full.x, lp(wall).x);
        assertEquals(full.y, lp(wall).y);
    }

    @Test
    public void fullRoomSellsNoMoreItemsAndStillOpens() {
        home(true);
        for (int i = 1; i <= 101; i++) {
            a.getSharedPreferences("gameDatas", 0).edit().putString("UserItem_1_" + i + "_1", "-1").commit();
        }
        a.getSharedPreferences("gameDatas", 0).edit().putString("MaxItem1_1", "100").commit();
        swkdGame g = room(1);
        buy(g, 1);
        assertEquals("50", saved("Game_Star"));
        assertEquals("100", saved("MaxItem1_1"));
        AppHost.click(g.findViewById(2004));
        // the count a purchase past the last place left stored before it crashed
        a.getSharedPreferences("gameDatas", 0).edit().putString("MaxItem1_1", "101").commit();
        assertNull(room(1).findViewById(500));
    }

    @Test
    public void menuFoldsAndUnfoldsAndFoldingClosesTheShop() {
        home(false);
        swkdGame g = room(5);
        View menu = (View) g.findViewById(2002).getParent();
        AppHost.click(g.findViewById(2015));
        AppHost.click(g.findViewById(2002));
        assertEquals(768, lp(shop(g)).y);
        assertEquals(View.VISIBLE, g.findViewById(2015).getVisibility());
        // idling draws the page frame by frame until the fold animation ends
        assertEquals(-75, lp(menu).y);
        AppHost.click(g.findViewById(2002));
        assertEquals(0, lp(menu).y);
    }

    @Test
    public void starButtonCodeBoxAddsStarsBelow9999Only() {
        home(true);
        codeBox("fuxing");
        assertEquals("秘籍输错了", ShadowToast.getTextOfLatestToast());
        assertEquals("50", saved("Game_Star"));
        codeBox("fuxinggaozhao");
        assertEquals("添加了9999个星星", ShadowToast.getTextOfLatestToast());
        assertEquals("10049", saved("Game_Star"));
        codeBox("fuxinggaozhao");
        assertEquals("星星过多了", ShadowToast.getTextOfLatestToast());
        assertEquals("10049", saved("Game_Star"));
        assertEquals("10049", text(room(7).findViewById(2008)));
    }
}

/*
 * Robolectric tests that drive the WeChat picture, video, voice and friends screens against files
 * written under external storage. Each file test plants files inside and outside the WeChat
 * folders and starts the activity. It then waits with TestSupport.waitUntil until the background
 * scan puts the expected count into tv_sign_in, and selects and presses recovery. SharedUtil
 * steers the gate: a free count (wxpicture, wxmusic) of 1, or ismember true, lets the copy run.
 * The tests then check the public Pictures, Movies or Music folder, the spent count and the list
 * or empty-state text. The friends test checks only the progress dialog and the hand-off to
 * ExpertActivity.
 */
package com.valdebex.datarecovery;

import static com.valdebex.datarecovery.RecoverySupport.names;
import static com.valdebex.datarecovery.RecoverySupport.publicDir;
import static com.valdebex.datarecovery.RecoverySupport.read;
import static com.valdebex.datarecovery.RecoverySupport.tap;
import static com.valdebex.datarecovery.RecoverySupport.text;
import static com.valdebex.datarecovery.RecoverySupport.write;
import static com.valdebex.datarecovery.TestSupport.started;
import static com.valdebex.datarecovery.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.sonview.home.wechatclear.FriendActivity;
import com.valdebex.datarecovery.view.sonview.home.wechatclear.PicturecacheActivity;
import com.valdebex.datarecovery.view.sonview.home.wechatclear.VideocacheActivity;
import com.valdebex.datarecovery.view.sonview.home.wechatclear.VoicecacheActivity;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeChatRecoveryTest {
    /**
     * Both WeChat roots are relative to external storage, and the tests write under each, so the
     * scan must cover both.
     */
    private static final String DATA = "Android/data/com.tencent.mm/MicroMsg/";
    private static final String TENCENT = "tencent/MicroMsg/";

    /** .jpg under the WeChat folders only; gate confirm; the free count allows one copy to Pictures. */
    @Test
    public void weChatPictures() throws Exception {
        // w1, x and y lie in WeChat folders. v.mp4 is not a picture and DCIM is outside, so the
        // count is 3.
        write("Pictures/WeiXin/w1.jpg", "w1");
        write(TENCENT + "u1/image2/x.jpg", "x");
        write(DATA + "u2/image2/y.jpg", "y");
        write(TENCENT + "u1/video/v.mp4", "v");
        write("DCIM/z.jpg", "z");
        ActivityController<PicturecacheActivity> controller =
                Robolectric.buildActivity(PicturecacheActivity.class).setup();
        PicturecacheActivity activity = controller.get();
        // The dialog is taken right after setup while the scan still runs, so it can be checked as
        // dismissed once the count shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> text(activity, R.id.tv_sign_in).equals("全部照片(3张)"));
        assertFalse(progress.isShowing());
        activity.findViewById(R.id.selectcheck).performClick();

        // With no free count and no membership, recovery shows the gate dialog, whose confirm
        // opens ExpertActivity with the project name.
        activity.findViewById(R.id.recovery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent expert = started(activity);
        assertEquals(ExpertActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("微信图片恢复", expert.getStringExtra("project"));

        File pictures = publicDir(Environment.DIRECTORY_PICTURES);
        // A free count of 1 lets one recovery copy all three selected files. The count drops to 0,
        // and the emptied list gives way to the empty-state text.
        SharedUtil.putInt("wxpicture", 1);
        activity.findViewById(R.id.recovery).performClick();
        assertEquals("w1", read(new File(pictures, "w1.jpg")));
        assertEquals("x", read(new File(pictures, "x.jpg")));
        assertEquals("y", read(new File(pictures, "y.jpg")));
        assertFalse(new File(pictures, "z.jpg").exists());
        assertEquals(0, SharedUtil.getInt("wxpicture"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_date).getVisibility());
        assertEquals("未发现可恢复的图片", text(activity, R.id.tv_no_date));
        controller.pause().stop().destroy();
    }

    /** .mp4 under both WeChat roots; a member copies the tapped one to Movies, the other stays. */
    @Test
    public void weChatVideos() throws Exception {
        // There is one video under each root. p.jpg is a picture and must not count, giving 2.
        write(DATA + "u2/video/v1.mp4", "v1");
        write(TENCENT + "u1/video/v2.mp4", "v2");
        write(TENCENT + "u1/image2/p.jpg", "p");
        ActivityController<VideocacheActivity> controller =
                Robolectric.buildActivity(VideocacheActivity.class).setup();
        VideocacheActivity activity = controller.get();
        waitUntil(() -> text(activity, R.id.tv_sign_in).equals("全部视频(2个)"));
        RecyclerView rv = activity.findViewById(R.id.rv);
        // Only the tapped item at position 1 is selected. The test expects it to be v2.mp4, so the
        // copy leaves v1 in the visible list.
        tap(rv, 1);
        assertEquals("已选1个", text(activity, R.id.selectnumber));

        File movies = publicDir(Environment.DIRECTORY_MOVIES);
        SharedUtil.putBoolean("ismember", true);
        activity.findViewById(R.id.recovery).performClick();
        assertEquals(Arrays.asList("v2.mp4"), names(movies));
        assertEquals("v2", read(new File(movies, "v2.mp4")));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, rv.getVisibility());
        controller.pause().stop().destroy();
    }

    /** .amr and .mp3 under the WeChat folders; the free count allows the copy to Music, empty state. */
    @Test
    public void weChatVoice() throws Exception {
        // c.silk is not a listed type, so only a.amr and b.mp3 count.
        write(TENCENT + "u1/voice2/a.amr", "a");
        write(DATA + "u2/voice2/b.mp3", "b");
        write(TENCENT + "u1/voice2/c.silk", "c");
        ActivityController<VoicecacheActivity> controller =
                Robolectric.buildActivity(VoicecacheActivity.class).setup();
        VoicecacheActivity activity = controller.get();
        waitUntil(() -> text(activity, R.id.tv_sign_in).equals("全部音频(2个)"));
        activity.findViewById(R.id.selectcheck).performClick();

        File music = publicDir(Environment.DIRECTORY_MUSIC);
        SharedUtil.putInt("wxmusic", 1);
        activity.findViewById(R.id.recovery).performClick();
        // Both audio files reach Music, c.silk does not, and the spent count returns to 0.
        assertEquals(Arrays.asList("a.amr", "b.mp3"), names(music));
        assertEquals("b", read(new File(music, "b.mp3")));
        assertEquals(0, SharedUtil.getInt("wxmusic"));
        assertEquals("未发现可恢复的音频", text(activity, R.id.tv_no_date));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_date).getVisibility());
        controller.pause().stop().destroy();
    }

    /** After the progress the friends screen opens ExpertActivity with 好友恢复 and finishes; one left by cancel opens nothing. */
    @Test
    public void weChatFriends() {
        ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class).setup();
        FriendActivity activity = controller.get();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is up as soon as setup ends, showing the friends check text.
        assertEquals("正在进行微信好友恢复检测", text(progress, R.id.lodetext));
        // A second screen is closed early through imgclose and the cancel of the dialog that
        // follows. It finishes at once and must never start ExpertActivity.
        ActivityController<FriendActivity> left = Robolectric.buildActivity(FriendActivity.class).setup();
        left.get().findViewById(R.id.imgclose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(left.get().isFinishing());
        waitUntil(activity::isFinishing);
        // One more second of looping after the first screen finishes gives any late start from the
        // closed screen time to show up below.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertFalse(progress.isShowing());
        // The dialog is dismissed but reads 100%, so the progress ran to its end before the
        // hand-off.
        assertEquals("100%", text(progress, R.id.lodepercent));
        Intent expert = started(activity);
        assertNull(started(left.get()));
        assertEquals(ExpertActivity.class.getName(), expert.getComponent().getClassName());
        assertEquals("好友恢复", expert.getStringExtra("project"));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        left.pause().stop().destroy();
    }
}

/*
 * Builds the home screen: onCreateView wires each tile to a screen, gating the membership and
 * consulting tiles on a stored user ID and network availability, and the file and chat-cache tiles
 * on the two external-storage permissions. When a permission is missing, the tile requests it with
 * its own request code. onRequestPermissionsResult hands the outcome to EasyPermissions, which
 * calls back onPermissionsGranted to open the screen matching that code, or onPermissionsDenied to
 * offer the system settings. The membership banner is redrawn by setmembervip from SharedUtil
 * values on every resume and whenever a FirstEvent addressed to this fragment arrives over
 * EventBus, which is subscribed only between onResume and onPause.
 */
package com.valdebex.datarecovery.view.main.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdebex.datarecovery.R;
import com.valdebex.datarecovery.entity.FirstEvent;
import com.valdebex.datarecovery.util.NetWorkUtils;
import com.valdebex.datarecovery.util.SharedUtil;
import com.valdebex.datarecovery.view.sonview.home.filemanager.MusicmanagerActivity;
import com.valdebex.datarecovery.view.sonview.home.filemanager.PicturemanagerActivity;
import com.valdebex.datarecovery.view.sonview.home.filemanager.VideomanagerActivity;
import com.valdebex.datarecovery.view.sonview.home.filemanager.WordmanagerActivity;
import com.valdebex.datarecovery.view.sonview.home.wechatclear.FriendActivity;
import com.valdebex.datarecovery.view.sonview.home.wechatclear.PicturecacheActivity;
import com.valdebex.datarecovery.view.sonview.home.wechatclear.VideocacheActivity;
import com.valdebex.datarecovery.view.sonview.home.wechatclear.VoicecacheActivity;
import com.valdebex.datarecovery.view.sonview.my.ExpertActivity;
import com.valdebex.datarecovery.view.sonview.my.ExplainidActivity;
import com.valdebex.datarecovery.view.sonview.my.MembersActivity;
import com.valdebex.datarecovery.view.sonview.my.login.OneKeyLoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Storage permissions checked and requested together by every file and chat-cache tile; a tile
     * opens its screen directly only when all entries are already granted.
     */
    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Banner views assigned in onCreateView and rewritten by setmembervip; they are null until the
     * layout is inflated, which happens before onResume first calls setmembervip.
     */
    private TextView memberdatenumber;
    private ImageView memberdatenumberimage;
    private Button oppenmember;

    public HomeFragment() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        //开通会员
        view.findViewById(R.id.homebanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null stored user ID counts as logged in; opening the membership screen
                // also needs a network connection, otherwise only a network-check toast is shown.
                if (SharedUtil.getString("userID") != null) {
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        Intent intent1 = new Intent(getContext(), MembersActivity.class);
                        startActivity(intent1);
                    } else {
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Without a user ID the login screen opens and a toast asks the user to log in
                    // first.
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This listener is replaced near the end of onCreateView, where the same button is stored
        // in the oppenmember field and given a handler with identical behavior.
        view.findViewById(R.id.oppenmember).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtil.getString("userID") != null) {
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        Intent intent1 = new Intent(getContext(), MembersActivity.class);
                        startActivity(intent1);
                    } else {
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same login-then-network gate as the banner, opening the membership screen.
        view.findViewById(R.id.memberid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtil.getString("userID") != null) {
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        Intent intent1 = new Intent(getContext(), MembersActivity.class);
                        startActivity(intent1);
                    } else {
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //跳转咨询
        view.findViewById(R.id.consulting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consulting uses the same gate and passes a "project" extra naming the expert
                // service to ExpertActivity.
                if (SharedUtil.getString("userID") != null) {
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        Intent intent = new Intent(getContext(), ExpertActivity.class);
                        intent.putExtra("project", "专家服务");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //服务说明
        view.findViewById(R.id.explains).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service explanation screen needs neither login, network nor permissions.
                Intent intent = new Intent(getContext(), ExplainidActivity.class);
                startActivity(intent);
            }
        });
        //图片查看
        view.findViewById(R.id.homebtton1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture manager at once if both storage permissions are held;
                // otherwise requests them with code 7, which onPermissionsGranted maps back to
                // this same screen.
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    startActivity(new Intent(getContext(), PicturemanagerActivity.class));
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "需要授权才能访问SD卡", 7, mPermissionList);
                }
            }
        });
        //word文档查看
        view.findViewById(R.id.homebtton2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each file tile uses its own request code (documents 9, music 6, videos 8) so
                // that a later grant reopens the screen the user tapped.
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    startActivity(new Intent(getContext(), WordmanagerActivity.class));
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "需要授权才能访问SD卡", 9, mPermissionList);
                }
            }
        });
        //音乐查看
        view.findViewById(R.id.homebtton3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    startActivity(new Intent(getContext(), MusicmanagerActivity.class));
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "需要授权才能访问SD卡", 6, mPermissionList);
                }
            }
        });
        //视频查看
        view.findViewById(R.id.homebtton4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    startActivity(new Intent(getContext(), VideomanagerActivity.class));
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "需要授权才能访问SD卡", 8, mPermissionList);
                }
            }
        });
        //微信图片查看
        view.findViewById(R.id.homebtton5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat cache tiles pass a "title" extra warning that cleared items cannot be
                // viewed again; their request codes are 10, 11 and 12.
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    Intent intent = new Intent(getActivity(), PicturecacheActivity.class);
                    intent.putExtra("title", "微信中的图片，清理后无法再次查看");
                    startActivity(intent);
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "需要授权才能访问SD卡", 10, mPermissionList);
                }
            }
        });
        //微信视频查看
        view.findViewById(R.id.homebtton6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    Intent intent = new Intent(getActivity(), VideocacheActivity.class);
                    intent.putExtra("title", "微信中的视频，清理后无法再次查看");
                    startActivity(intent);
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "需要授权才能访问SD卡", 11, mPermissionList);
                }
            }
        });
        //微信语音查看
        view.findViewById(R.id.homebtton7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EasyPermissions.hasPermissions(getActivity(), mPermissionList)) {
                    Intent intent = new Intent(getActivity(), VoicecacheActivity.class);
                    intent.putExtra("title", "微信中的语音，清理后无法再次播放");
                    startActivity(intent);
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "需要授权才能访问SD卡", 12, mPermissionList);
                }
            }
        });
        //卸载好友查看
        view.findViewById(R.id.homebtton8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The friend screen needs a login but no network check and no storage permission.
                if (SharedUtil.getString("userID") != null) {
                    Intent intent = new Intent(getActivity(), FriendActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        memberdatenumber = view.findViewById(R.id.memberdatenumber);
        memberdatenumberimage = view.findViewById(R.id.memberdatenumberimage);
        //开通会员
        oppenmember = view.findViewById(R.id.oppenmember);
        // Last listener set on this button, so it is the one that runs; its behavior matches the
        // handler set earlier.
        oppenmember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtil.getString("userID") != null) {
                    if (NetWorkUtils.isNetworkAvailable(getContext())) {
                        Intent intent1 = new Intent(getContext(), MembersActivity.class);
                        startActivity(intent1);
                    } else {
                        Toast.makeText(getContext(), "请检查网络", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    startActivity(new Intent(getActivity(), OneKeyLoginActivity.class));
                    Toast.makeText(getActivity(), "请登录后在进行操作", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps registrations paired, since EventBus
        // rejects registering the same subscriber twice, and limits delivery to times when the
        // banner views exist.
        EventBus.getDefault().register(this);
        // Redraws the banner on every return to this screen, so a purchase or login made in
        // another screen shows up.
        setmembervip();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because setmembervip changes views; only events whose message
     * is exactly "HomeFragment" redraw the banner, others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        if (event.getMsg().equals("HomeFragment")) {
            setmembervip();
        }
    }

    /**
     * Picks one of three banner states from SharedUtil: remaining membership days with a renew
     * button, a not-VIP state once the due time has passed, or a not-logged-in state when no due
     * time is stored.
     */
    public void setmembervip() {
        // With no user ID the stored due time and member state are cleared first, so a logged-out
        // user never shows a leftover membership.
        if (SharedUtil.getString("userID") == null) {
            SharedUtil.putString("membershipduetime", null);
            SharedUtil.putInt("memberstate", -1);
        }
        String membershipduetime = SharedUtil.getString("membershipduetime");//记录会员到期时间
        if (membershipduetime != null) {
            // The stored due time must match this pattern and is read in the device's default time
            // zone; a value that fails to parse leaves the banner as it was.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = dateFormat.parse(membershipduetime);
                long l = date.getTime() - (new Date()).getTime();
                if (l > 0) {
                    // Whole days remaining, rounded down, then shown plus one: with 36 hours left,
                    // 129,600,000 ms / 86,400,000 gives 1, displayed as 2 days; with 5 minutes
                    // left it gives 0, displayed as 1 day.
                    int i = (int) (l / 1000 / 60 / 60 / 24);
                    memberdatenumber.setText("会员时长：" + (i + 1) + "天");
                    memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumbers);
                    oppenmember.setBackgroundResource(R.drawable.shape_oppenmembers);
                    oppenmember.setText("立即续费");
                } else {
                    // A due time at or before the current moment counts as expired.
                    memberdatenumber.setText("你还不是VIP");
                    memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumber);
                    oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);
                    oppenmember.setText("立即开通");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Reached whenever no due time is stored, whether or not a user ID exists.
            memberdatenumber.setText("您当前暂未登录");
            memberdatenumberimage.setImageResource(R.drawable.icon_memberdatenumber);
            oppenmember.setBackgroundResource(R.drawable.shape_oppenmember);
            oppenmember.setText("立即开通");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions inspects the result and calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d("print", "打印>>>>全部授权------------->" + requestCode);
        // Request codes map to screens: 6 music, 7 pictures, 8 videos, 9 documents, 10 WeChat
        // pictures, 11 WeChat videos, 12 WeChat voice. Any other code opens nothing.
        switch (requestCode) {
            case 6:
                startActivity(new Intent(getContext(), MusicmanagerActivity.class));
                break;
            case 7:
                startActivity(new Intent(getContext(), PicturemanagerActivity.class));
                break;
            case 8:
                startActivity(new Intent(getContext(), VideomanagerActivity.class));
                break;
            case 9:
                startActivity(new Intent(getContext(), WordmanagerActivity.class));
                break;
            // Codes 10 to 12 start the cache screens without the "title" extra that the tile
            // handlers add.
            case 10:
                startActivity(new Intent(getContext(), PicturecacheActivity.class));
                break;
            case 11:
                startActivity(new Intent(getContext(), VideocacheActivity.class));
                break;
            case 12:
                startActivity(new Intent(getContext(), VoicecacheActivity.class));
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d("print", getClass().getSimpleName() + ">>>>-------拒绝或者部分授权------>");
        // Any denial, full or partial, shows a dialog offering to open the app's system settings
        // page, where storage access can be granted by hand.
        new AppSettingsDialog.Builder(this).setTitle("温馨提示").setRationale("需要获取读取手机存储，是否打开设置").setPositiveButton("是").setNegativeButton("不行").build().show();
    }

    /**
     * Builds a string from the stored android_id followed by thirteen single digits, each the
     * length modulo 10 of one Build field; a BRAND of 7 characters adds 7, one of 12 adds 2, and a
     * missing android_id appears as the text "null" because Java concatenation renders a null
     * reference that way.
     */
    public static String getPesudoUniqueID() {
        String devIDShort = SharedUtil.getString("android_id") +
                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10);

        return devIDShort;
    }

}

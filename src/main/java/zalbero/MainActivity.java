package zalbero;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import updateapk.CzUpdateAPK;

public class MainActivity extends Activity {
	private swkdApp theApp;
	private AbsoluteLayout rootLayout;
	private swkdBaseLayout scene;
	private CzDownLoadManager downLoadManager;

	private Handler sceneHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showScene(msg.arg1);
				break;
			case 2:
				downLoadManager.downFileByName("hz_" + msg.arg1 + "_w");
				break;
			case 1000:
				new CzUpdateAPK(MainActivity.this).checkUpdateApk();
				break;
			case 1001:
				playSound("hz_click");
				break;
			case 1002:
				playSound("hz_soundtest_intro");
				break;
			case 1003:
				playSound("hz_test_prompt" + msg.arg1);
				break;
			case 1004:
				playSound("hz_effect" + msg.arg1);
				break;
			}
		}
	};

	// 下载管理器的消息: 0 开始, 1 进度, 2 下载完成, 3 解压完成, -1 失败
	private Handler downLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (downLoadManager.curDownTotalSize > 0) {
					scene.downloading((int) (100L * downLoadManager.curDownFileSize / downLoadManager.curDownTotalSize));
				}
				break;
			case 3:
				scene.dm_write("isDownLoad" + theApp.g_curPackage, "1");
				scene.downloadend();
				break;
			case -1:
				scene.downloadend();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		theApp = (swkdApp) getApplication();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		theApp.g_nScreenWidth = dm.widthPixels;
		theApp.g_nScreenHeight = dm.heightPixels;
		theApp.g_nDensity = dm.density;
		theApp.calcDeviceInfo();
		if (theApp.g_iniInfos == null) {
			theApp.g_iniInfos = new swkStructs(getApplicationContext());
		}
		theApp.g_curPackage = 1;

		CzDownLoadManager.initSaveDir(this);
		downLoadManager = new CzDownLoadManager(this);
		downLoadManager.setDownLoadMsgHandle(downLoadHandler);

		rootLayout = new AbsoluteLayout(this);
		setContentView(rootLayout);
		setScene(new GameStart(this));
	}

	private void showScene(int index) {
		switch (index) {
		case 0: setScene(new swkdHomePage(this)); break;
		case 1: setScene(new swkdStart(this)); break;
		case 2: setScene(new swkdSoundTest(this)); break;
		case 3: setScene(new swkdWordTest(this)); break;
		case 4: setScene(new swkdSentenceTest(this)); break;
		case 5: setScene(new swkdWord(this)); break;
		case 6: setScene(new swkdPhrase(this)); break;
		case 7: setScene(new swkdSentence(this)); break;
		case 8: setScene(new swkdAllWord(this)); break;
		case 9: setScene(new swkdReview(this)); break;
		case 10: setScene(new swkdGrade(this)); break;
		case 11: setScene(new swkdGame(this)); break;
		}
	}

	private void setScene(swkdBaseLayout newScene) {
		if (scene != null) {
			scene.dealloc();
			rootLayout.removeView(scene);
		}
		scene = newScene;
		scene.setContextHandler(sceneHandler);
		rootLayout.addView(scene, new AbsoluteLayout.LayoutParams(theApp.g_nScreenWidth, theApp.g_nScreenHeight, 0, 0));
		scene.initData();
	}

	public swkdBaseLayout getScene() {
		return scene;
	}

	// 音效: res/raw 中的声音, 播完即释放
	private void playSound(String name) {
		int id = getResources().getIdentifier(name, "raw", getPackageName());
		MediaPlayer player = MediaPlayer.create(this, id);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		scene.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		scene.resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && scene.onBackPress()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Shows a splash layout, then after the inherited SPLASH_LENGTH delay picks the next screen: when
 * the saved "isFirstTime" flag is true it opens MPin with the "setpin" extra and closes itself,
 * otherwise it hands off to RechargeSettings through Helper. The delayed runnable is posted in
 * onCreate and removed on back press and on destroy.
 */
package brabevik.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;

public class SplashScreen extends AppCompatParent {


	Handler splashHandler;

	Runnable splashRunnable=new Runnable() {
		@Override
		public void run() {
			if(RechargePreferences.getBooleanValue(SplashScreen.this,"isFirstTime")) {
				Intent intent=new Intent(SplashScreen.this, MPin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("from","setpin");
				startActivity(intent);
				finish();
			}
			else{
				Helper.showActivity(SplashScreen.this, RechargeSettings.class);
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
		splashHandler=new Handler();
		splashHandler.postDelayed(splashRunnable,SPLASH_LENGTH);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
		// Removing the pending runnable keeps the timed navigation from opening a screen after the
		// user has already left.
		if(splashHandler!=null){
			splashHandler.removeCallbacks(splashRunnable);
		}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashHandler.removeCallbacks(splashRunnable);
    }
}

/*
 * Shows a slide-to-unlock screen with the current date, a camera shortcut and a dial shortcut.
 * onCreate adds the layout as a separate full-screen overlay window through WindowManager and then
 * wires the slider and the icons inside that overlay; onDestroy removes the overlay, so these two
 * steps form a pair. Releasing the slider at progress 80 or more finishes the activity and ends
 * the app process, while a shorter drag snaps it back. The camera icon asks for the CAMERA
 * permission first, and once that request is answered the lock screen closes.
 */
package creative.tech.messenger.msngr.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import creative.tech.messenger.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScreenLockActivity
  extends AppCompatActivity
  implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
  private ImageView callIcon;
  private ImageView cameraIcon;
  WindowManager windowManager;
  View lockView;
  private SeekBar slider;
  /**
   * Holds the thumb drawable from before any drag, so onStopTrackingTouch can restore it after
   * onProgressChanged swaps in another icon.
   */
  private Drawable sliderThumb;
  private TextView sliderText;
  private TextView tvTime;
  private boolean hasCameraPermission()
  {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }
  
  private void requestCameraPermission()
  {
    // Request code 101 is matched in onRequestPermissionsResult.
    ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 101);
  }
  
  private void initSlider()
  {
    // Views are looked up in the overlay view, not in the activity's own content, so this must run
    // after lockView is inflated in onCreate.
    this.slider = ((SeekBar)this.lockView.findViewById(R.id.myseek));
    this.sliderThumb = this.slider.getThumb();
    this.sliderText = ((TextView)this.lockView.findViewById(R.id.slider_text));
    this.sliderText.setText("Slide to Unlock");
  }
  
  public void closeLockScreen()
  {
    finish();
    // Ends the whole app process after finishing, not just this activity.
    android.os.Process.killProcess(android.os.Process.myPid());
  }
  
  /**
   * Left empty so the back key cannot dismiss the lock screen.
   */
  public void onBackPressed() {}
  
  public void onClick(View view) {}
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setFullScreen();
    // Inflated with no parent because it becomes the root of its own window below.
    this.lockView = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_screen_lock, null, false);
    this.windowManager = ((WindowManager)getSystemService(WINDOW_SERVICE));
    // API 26 and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps, while
    // older releases use TYPE_PHONE.
    int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
      ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    // Full-screen and translucent. It is also not focusable, so key presses such as back
    // reach this activity, not the overlay. addView fails unless the app may draw over other apps.
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
      WindowManager.LayoutParams.MATCH_PARENT, windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    params.gravity = Gravity.CENTER;
    params.x = 0;
    params.y = 0;
    this.windowManager.addView(this.lockView, params);
    initSlider();
    this.slider.setOnSeekBarChangeListener(this);
    this.tvTime = (TextView)this.lockView.findViewById(R.id.screen_lock_date);
    // The pattern gives a two-digit day, the full month name in the default locale and a
    // four-digit year.
    this.tvTime.setText(new SimpleDateFormat("dd MMMM yyyy").format(Calendar.getInstance().getTime()));
    this.cameraIcon = ((ImageView)this.lockView.findViewById(R.id.screen_lock_camera));
    this.callIcon = ((ImageView)this.lockView.findViewById(R.id.screen_lock_call));
    this.cameraIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Without the permission, the first tap only asks for it, and the capture starts from
        // onRequestPermissionsResult instead.
        if (ScreenLockActivity.this.hasCameraPermission()) {
          ScreenLockActivity.this.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        } else {
          ScreenLockActivity.this.requestCameraPermission();
        }
      }
    });
    this.callIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // ACTION_DIAL only opens the dialer and places no call.
        ScreenLockActivity.this.startActivity(new Intent(Intent.ACTION_DIAL));
      }
    });
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    // Takes the overlay out of WindowManager, because the window does not close together with the
    // activity.
    this.windowManager.removeView(this.lockView);
  }
  
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Above 95 the thumb becomes the next icon. Only the snap-back branch of onStopTrackingTouch
    // restores the original thumb.
    if (progress > 95) {
      seekBar.setThumb(getResources().getDrawable(R.mipmap.ic_next));
    }
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    case 101: 
      // An empty grantResults falls to the else branch and closes the lock screen, as a denial
      // does.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        // The lock screen closes straight after launching the camera.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
        closeLockScreen();
      }
      else
      {
        closeLockScreen();
        finish();
      }
      break;
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    this.sliderText.setVisibility(View.INVISIBLE);
  }
  
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    // This sets the release threshold: progress 79 snaps back to 0 and restores the original
    // thumb, while 80 or more resets the slider and unlocks.
    if (seekBar.getProgress() < 80)
    {
      seekBar.setProgress(0);
      seekBar.setThumb(this.sliderThumb);
      this.slider.setBackgroundResource(R.mipmap.slider_back);
      this.sliderText.setVisibility(View.VISIBLE);
      this.sliderText.setText("Slide to Unlock");
    }
    else
    {
      seekBar.setProgress(0);
      this.slider.setBackgroundResource(R.mipmap.slider_back);
      this.sliderText.setVisibility(View.VISIBLE);
      this.sliderText.setText("Slide to Unlock");
      closeLockScreen();
    }
  }
  
  public void setFullScreen()
  {
    // Hides the status bar for this activity's window, and the lines below hide the navigation
    // bar.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Immersive mode exists only from API 19. Without it the hidden navigation bar returns on the
    // first touch.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
  }
}

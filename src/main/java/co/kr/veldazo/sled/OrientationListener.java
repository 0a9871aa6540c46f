/*
 * Turns device tilt from Android's OrientationEventListener into two rotation values and passes
 * them to one registered callback: 2 for angles near 90 or 270 degrees, 1 near 0 or 180. The
 * constructor seeds the stored orientation from the configuration, builds the sensor listener and
 * starts it. Sensor angles are bucketed into quarter turns, and the callback fires only when the
 * bucket changes. notifyOrientation reports the stored value on demand.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

public class OrientationListener
{
  private final Context appContext;
  private boolean flag = true;
  private int orientation;
  private OnRotationChangeListener rotationChangeListener;
  private OrientationEventListener orientationEventListener;

  public OrientationListener(Context context)
  {
    this.appContext = context.getApplicationContext();
    // Starting in landscape gives orientation 1 (reported as 2), anything else gives 0 (reported
    // as 1), as the sensor buckets below report them.
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
      this.orientation = 1;
    else
      this.orientation = 0;
    setupListener();
  }

  /**
   * Reports the stored orientation immediately rather than waiting for a sensor change, for
   * example right after a listener is registered. Without a listener it does nothing.
   */
  public void notifyOrientation()
  {
    int rotation;

    if ((orientation == 1) || (orientation == 3))
      rotation = 2;
    else
      rotation = 1;

    if (rotationChangeListener != null) {
      rotationChangeListener.onRotationChanged(rotation);
    }
  }

  public void setOnRotationChangeListener(OnRotationChangeListener listener)
  {
    this.rotationChangeListener = listener;
  }

  private void setupListener() {
      orientationEventListener = new OrientationEventListener(appContext) {
          // 화면이 회전했을 때 각도가 넘어온다.
          public void onOrientationChanged(int degree) {
              // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported for example when the
              // device lies flat; the stored orientation is kept.
              if (degree == -1) return;
              // 현재 각도에 따른 orientation 계산.
              int newOrientation = 0;
              // Example: degree 100 falls in 45..134, giving 3 and rotation 2; degree 200 gives 2
              // and rotation 1.
              if (degree >= 45 && degree < 135) {
                  newOrientation = 3;
              } else if (degree >= 135 && degree < 225) {
                  newOrientation = 2;
              } else if (degree >= 225 && degree < 315) {
                  newOrientation = 1;
              } else if (degree >= 315 || degree < 45) {
                  newOrientation = 0;
              }

              // 이전 각도와 비교하여 화면이 회전했는지 체크
              if (newOrientation != orientation) {
                  orientation = newOrientation;
                  // A move between buckets 0 and 2 still fires the callback, with rotation 1 both
                  // before and after.
                  int rotation = ((orientation == 3) || (orientation == 1)) ? 2 : 1;
                  if (rotationChangeListener != null) rotationChangeListener.onRotationChanged(rotation);
              }
          }
      };

      // flag is read here once, during construction, while it still holds its initial true.
      // Calling setFlag afterwards does not enable or disable the listener by itself.
      if (flag) {
          startCheckOrientation();
      } else {
          stopCheckOrientation();
      }
  }

    public boolean startCheckOrientation() {
        // Returns false when the device cannot detect orientation, in which case no rotation
        // callbacks arrive.
        if (orientationEventListener == null || !orientationEventListener.canDetectOrientation()) return false;
        orientationEventListener.enable();
        return true;
    }

    public boolean stopCheckOrientation() {
        if (orientationEventListener == null) return false;
        orientationEventListener.disable();
        return true;
    }

  public void setFlag(boolean flag) {
    this.flag = flag;
  }

  public boolean getFlag() {
    return flag;
  }

  public abstract interface OnRotationChangeListener
  {
    public abstract void onRotationChanged(int rotation);
  }
}

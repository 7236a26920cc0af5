// Stand-in for the mediation SDK (xyz.calretra.amps); not the real SDK.
package xyz.calretra.amps.ad.unified.inter;

import android.app.Activity;
import android.view.View;

import java.util.List;

import xyz.calretra.amps.ad.unified.view.AMPSUnifiedMediaViewStub;
import xyz.calretra.amps.ad.unified.view.AMPSUnifiedRootContainer;

public interface AMPSUnifiedNativeItem {
    AMPSUnifiedPattern getAdPattern();

    void bindAdToMediaView(Activity activity, AMPSUnifiedMediaViewStub parentView, AMPSUnifiedVideoListener listener);

    void bindAdToRootContainer(Activity activity, AMPSUnifiedRootContainer rootContainer, List<View> clickViews, List<View> creativeViews);

    AMPSAppDetail getAppDetail();

    String getDesc();

    String getTitle();

    String getActionButtonText();

    List<String> getImagesUrl();

    String getMainImageUrl();

    String getIconUrl();

    View getAdSourceLogo();

    boolean isValid();
}

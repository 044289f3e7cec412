package adview;

import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

/**
 * 放 OPPO 自渲染广告的视图：提供 SDK 的广告容器和视频视图
 */
public interface AdContainerHolder {
    /**
     * The SDK's container that holds the whole self-rendered ad.
     */
    NativeAdvanceContainer getOppoRootView();

    MediaView getOppoVideoView();
}

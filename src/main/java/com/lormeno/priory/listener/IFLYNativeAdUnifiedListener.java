package com.lormeno.priory.listener;

import com.lormeno.priory.IFLYNativeAdUnifiedData;

/** Told whether a native ad request brought an ad or failed, and about its download dialog. */
public interface IFLYNativeAdUnifiedListener extends IFLYBaseAdListener<IFLYNativeAdUnifiedData> {
}

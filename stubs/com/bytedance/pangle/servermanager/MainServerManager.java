// Stand-in for the Pangle (ByteDance/CSJ) ad SDK plugin host (com.bytedance.pangle.servermanager.MainServerManager): the vendor's SDK is not to be had. InitFactory only checks that this class can be loaded before it hands out a jrttnew factory.
package com.bytedance.pangle.servermanager;

public class MainServerManager {
}

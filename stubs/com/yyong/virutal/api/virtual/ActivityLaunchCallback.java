// Stand-in for the cloning engine's launch callback (com.yyong.virutal.api): the engine reports
// through it how an activity started in a clone went. Only the members MirrorHelper overrides.
package com.yyong.virutal.api.virtual;

public interface ActivityLaunchCallback {

    void onLaunch(String target, int code, int result);

    void onActivityResult(int requestCode, int resultCode, String target, int code);

    void onInfoCallBack(String info);
}

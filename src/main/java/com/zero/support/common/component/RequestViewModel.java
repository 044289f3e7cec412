/*
 * Holds three event queues, for permission requests, activity starts and navigation, which a
 * CommonFragment observes as LiveData. When the framework returns a result, the matching dispatch
 * method peeks the current request, hands it the result, then completes it on its queue.
 * Permission requests are also delivered before they are completed. If a queue has no current
 * request, the result is dropped.
 */
package com.zero.support.common.component;

import android.content.Intent;

import androidx.lifecycle.LiveData;

import requests.ActivityRequest;
import requests.NavigationRequest;
import requests.PermissionRequest;

import events.EventQueue;

public class RequestViewModel extends CommonViewModel {
    public final EventQueue<PermissionRequest> permissionResults = new EventQueue<>();
    public final EventQueue<ActivityRequest> startActivityRequests = new EventQueue<>();
    public final EventQueue<NavigationRequest> navigationEvents = new EventQueue<>();

    public final void dispatchPermissionResult(String[] permissions, int[] grantResult) {
        PermissionRequest request = takePermissionRequest();
        if (request != null) {
            request.dispatchResult(permissions, grantResult);
            // The result is passed to the request before the request is completed, so its handlers
            // see it first.
            postPermissionRequest(request);
        }
    }

    public final void dispatchActivityResult(int resultCode, Intent data) {
        ActivityRequest request = takeActivityRequest();
        if (request != null) {
            request.dispatchResult(resultCode, data);
            postActivityRequest(request);
        }
    }

    public LiveData<ActivityRequest> getStartActivityRequests() {
        return startActivityRequests.asLiveData();
    }

    public LiveData<NavigationRequest> getNavigationEvents() {
        return navigationEvents.asLiveData();
    }

    public LiveData<PermissionRequest> getPermissionRequests() {
        return permissionResults.asLiveData();
    }

    public ActivityRequest takeActivityRequest() {
        // This uses peek, not removal; the request is completed later through postActivityRequest.
        return startActivityRequests.peek();
    }

    public PermissionRequest takePermissionRequest() {
        return permissionResults.peek();
    }

    public void postActivityRequest(ActivityRequest request) {
        startActivityRequests.complete(request);
    }

    public void postPermissionRequest(PermissionRequest request) {
        // Delivery happens before completion, the order that dispatchPermissionResult depends on.
        request.deliver();
        permissionResults.complete(request);
    }
}

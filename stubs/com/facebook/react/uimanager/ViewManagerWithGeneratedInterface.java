// Stand-in for React Native's com.facebook.react.uimanager.ViewManagerWithGeneratedInterface.
package com.facebook.react.uimanager;

public interface ViewManagerWithGeneratedInterface {}

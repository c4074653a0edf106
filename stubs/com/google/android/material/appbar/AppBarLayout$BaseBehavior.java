package com.google.android.material.appbar;

/**
 * Stand-in for Material's AppBarLayout.BaseBehavior, named as the code names it; only its type is
 * used.
 */
public class AppBarLayout$BaseBehavior {
}

package com.google.android.material.bottomappbar;

/**
 * Stand-in for Material's BottomAppBar.Behavior, named as the code names it; only its type is
 * used.
 */
public class BottomAppBar$Behavior {
}

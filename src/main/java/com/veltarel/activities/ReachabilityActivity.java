package com.veltarel.activities;

/**
 * Declares no behaviour of its own beyond what BaseActivity gives it.
 */
public class ReachabilityActivity extends BaseActivity {
}

package com.samsung.ui.activity;

/**
 * The cashier opened for lead flag 2; in its plainest form it is the full cashier.
 */
public class MiniPayHubActivity extends PayHubActivity {
}

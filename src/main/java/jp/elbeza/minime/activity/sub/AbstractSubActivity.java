package jp.elbeza.minime.activity.sub;

import jp.elbeza.minime.activity.AbstractActivity;

/**
 * Common base of the sub screens opened over the main screens (compose, daily shop, quest detail,
 * lost password, ...). They share AbstractActivity's buttons, popups and loading display.
 */
public abstract class AbstractSubActivity extends AbstractActivity {
}

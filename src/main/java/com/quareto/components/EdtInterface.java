package com.quareto.components;

/**
 * Package-private, so only types in com.quareto.components can implement or use it.
 */
interface EdtInterface {
	void showBtn();

	void hideBtn();
}

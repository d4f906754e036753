/*
 * Calls loadFilters when run; AreaFragment posts it two seconds after the view is created.
 */
package ru.ixrevia.fitnicely.fragment.area;

final class LoadFiltersRunnable implements Runnable {
	private final AreaFragment fragment;

	LoadFiltersRunnable(AreaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.loadFilters();
	}
}

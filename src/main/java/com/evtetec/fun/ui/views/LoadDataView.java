/*
 * View contract that adds showing and hiding a progress indicator on top of error display.
 */
package com.evtetec.fun.ui.views;

public interface LoadDataView extends BaseView{
    void showProgress();
    void hideProgress();
}

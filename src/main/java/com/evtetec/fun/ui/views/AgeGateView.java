/*
 * Age gate screen contract that adds a done call, which the presenter makes after it saves a valid
 * age.
 */
package com.evtetec.fun.ui.views;

public interface AgeGateView extends BaseView{
    void done();
}

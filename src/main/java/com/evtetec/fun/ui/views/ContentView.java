/*
 * Marker view type that adds nothing to the progress-showing LoadDataView contract.
 */
package com.evtetec.fun.ui.views;

public interface ContentView extends LoadDataView{
}

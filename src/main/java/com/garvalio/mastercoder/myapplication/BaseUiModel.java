/*
 * State that updateView implementations can check: data emptiness and connectivity.
 */
package com.garvalio.mastercoder.myapplication;

public interface BaseUiModel {

    boolean isEmpty();

    boolean isConnected();
}

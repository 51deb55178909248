/*
 * Holds one static price list shared by the list adapter and its watchers.
 */
package com.garvalio.mastercoder.myapplication.main;

import java.util.ArrayList;

public class PriceHelper {
   static ArrayList<Price> priceList =new ArrayList<>();
}

/*
 * The constructor is private, and a nested holder class creates the single instance when the
 * holder is first loaded.
 */
package com.elvano.yzplaysdk.util;

public class Analysis {

    private Analysis(){}

    private static class INSTANCE{
        private static  Analysis instance = new Analysis();
    }

    public void getDataFromLocal(){};

    public void deleteReportedData(){};

    public void reportServer(){};

}

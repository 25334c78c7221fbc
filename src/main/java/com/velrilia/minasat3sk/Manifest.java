package com.velrilia.minasat3sk;

/**
 * Permission name constants, for code that checks or requests them.
 */
public final class Manifest {
    public static final class permission {
        /**
         * 
         *       * Permission for cloud to device messaging.
         *      
         */
        public static final String C2D_MESSAGE="com.velrilia.minasat3sk.permission.C2D_MESSAGE";
    }
}

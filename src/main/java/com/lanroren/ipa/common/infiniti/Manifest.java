/*
 * Declares the string name of this package's custom C2D_MESSAGE permission.
 */
package com.lanroren.ipa.common.infiniti;

final public class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanroren.ipa.common.infiniti.permission.C2D_MESSAGE";
    }
}

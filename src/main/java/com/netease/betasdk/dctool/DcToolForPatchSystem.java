/*
 * Declares no members; only the implicit default constructor exists.
 */
package com.netease.betasdk.dctool;

public class DcToolForPatchSystem {
}

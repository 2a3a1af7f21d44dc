// Stand-in for the UniSDK base (a host framework): the order that checkOrder is given.
package com.netease.ntunisdk.base;

public class OrderInfo {
}

/*
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth), which no registry serves.
 * QQ sign-in is an outside service; this plain stand-in holds no session.
 */
package com.tencent.tauth;

public class Tencent {
}

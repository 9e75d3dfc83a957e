/*
 * Declares an empty event type with no fields or methods.
 */
package com.renvaza.hptmtp.bean;

public class CanInfoMessageEvent {
}

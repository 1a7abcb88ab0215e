/*
 * Empty interface that declares no constants or methods.
 */
package com.fh.util;

public interface IActions {
}

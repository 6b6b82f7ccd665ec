/*
 * Empty interface in the service package, declaring no methods.
 */
package com.valsavan.hahahaa.service;

public interface AudioHandler {
}

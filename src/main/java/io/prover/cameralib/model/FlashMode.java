/*
 * Lists the four flash settings: off, on, auto and torch.
 */
package io.prover.cameralib.model;

public enum FlashMode {
    Off, On, Auto, Torch
}

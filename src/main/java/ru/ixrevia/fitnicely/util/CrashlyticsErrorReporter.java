/*
 * Declares a camera-library error reporter implementation with no members of its own.
 */
package ru.ixrevia.fitnicely.util;

import io.prover.cameralib.ErrorReporter;

public class CrashlyticsErrorReporter implements ErrorReporter.IErrorReporter {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.teltatro.lib.module.response.member;

public class MartToken {
}

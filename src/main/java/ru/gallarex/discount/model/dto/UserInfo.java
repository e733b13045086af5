/*
 * Empty type with no fields or methods, so it carries no data.
 */
package ru.gallarex.discount.model.dto;

public class UserInfo {
}

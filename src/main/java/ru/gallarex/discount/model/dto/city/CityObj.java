/*
 * Empty type with no fields or methods, so it carries no data.
 */
package ru.gallarex.discount.model.dto.city;

public class CityObj {
}

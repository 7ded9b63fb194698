/*
 * Empty abstract base; AdministratorHttpDao extends it but gains no members from it.
 */
package com.pelredor.dsexamination.control.interfaces;

public abstract class BaseInterfaceDao {
}

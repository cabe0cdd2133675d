// Stand-in for the Radaee PDF library: a laid-out page, used as a type only.
package com.radaee.view;

public class VPage
{
}

package krt.wid.corruption_hc_people.service;

public class DATAService {
}

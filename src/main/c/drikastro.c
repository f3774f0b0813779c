/*
 * DrikAstro core: sunrise, sunset and the Choghadiya periods of a date at a place, for
 * com.jalrovio.drikastrolib.jni.DaNativeInterface.
 *
 * The Sun's position follows the NOAA Solar Calculator (NOAA Global Monitoring Laboratory,
 * https://gml.noaa.gov/grad/solcalc/, "calcSunriseSetUTC" and its helpers), which implements the
 * low-precision solar coordinates of Jean Meeus, "Astronomical Algorithms", 2nd ed., 1998,
 * chapters 7 (Julian day), 25 (solar coordinates) and 28 (equation of time). It is good to about
 * one minute for latitudes within +/-72 degrees. Rise and set are taken on a sea-level horizon;
 * the altitude in the params is not applied, as in published almanacs.
 *
 * Params (built by AstroConstants.toParams()): key=value pairs joined by ';':
 *   date=dd/MM/yyyy, latitude=deg (north +), longitude=deg (east +), altitude=m,
 *   timezone=Olson name, offset=seconds east of UTC at noon of that date, change=Unix seconds of
 *   the zone's next change of offset after the date's start, offset_after=seconds east of UTC from
 *   then on, almanac=1 Hindu | 2 astronomical, output=0 default | 1 panchang | 2 twelve hour |
 *   3 muhurta, muhurta=type.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>
#include <time.h>

#define ALMANAC_HINDU 1
#define OUTPUT_PANCHANG 1
#define OUTPUT_TWELVE_HOUR 2
#define OUTPUT_MUHURTA 3

/* Choghadiya ids as ChoghadiyaHelper reads them. */
#define AMRITA 536870913
#define SHUBH 536870914
#define LABH 536870915
#define CHAR 536870916
#define ROG 536870917
#define KALA 536870918
#define UDVEG 536870919

/* Day and night cycles, and the place in each where a weekday (Sunday 0) starts. */
static const int day_cycle[7] = { UDVEG, CHAR, LABH, AMRITA, KALA, SHUBH, ROG };
static const int day_start[7] = { 0, 3, 6, 2, 5, 1, 4 };
static const int night_cycle[7] = { SHUBH, AMRITA, CHAR, ROG, KALA, LABH, UDVEG };
static const int night_start[7] = { 0, 2, 4, 6, 1, 3, 5 };

typedef struct {
  int day, month, year;
  double latitude, longitude, altitude;
  long offset, offset_after;
  long long change;
  int almanac, output, muhurta;
} params_t;

static double rad(double deg) { return deg * M_PI / 180.0; }
static double deg(double r) { return r * 180.0 / M_PI; }

/* Plain decimal reader, independent of the process locale. */
static double read_number(const char *s) {
  double value = 0.0, scale = 1.0;
  int negative = 0;
  if (*s == '-' || *s == '+') negative = (*s++ == '-');
  for (; *s >= '0' && *s <= '9'; s++) value = value * 10.0 + (*s - '0');
  if (*s == '.') {
    for (s++; *s >= '0' && *s <= '9'; s++) {
      scale /= 10.0;
      value += (*s - '0') * scale;
    }
  }
  return negative ? -value : value;
}

static void read_params(const char *text, params_t *p) {
  char buffer[1024];
  char *save = NULL, *pair;
  memset(p, 0, sizeof(*p));
  p->almanac = ALMANAC_HINDU;
  strncpy(buffer, text, sizeof(buffer) - 1);
  buffer[sizeof(buffer) - 1] = '\0';
  for (pair = strtok_r(buffer, ";", &save); pair; pair = strtok_r(NULL, ";", &save)) {
    char *value = strchr(pair, '=');
    if (!value) continue;
    *value++ = '\0';
    if (!strcmp(pair, "date")) {
      sscanf(value, "%d/%d/%d", &p->day, &p->month, &p->year);
    } else if (!strcmp(pair, "latitude")) {
      p->latitude = read_number(value);
    } else if (!strcmp(pair, "longitude")) {
      p->longitude = read_number(value);
    } else if (!strcmp(pair, "altitude")) {
      p->altitude = read_number(value);
    } else if (!strcmp(pair, "offset")) {
      p->offset = (long) read_number(value);
    } else if (!strcmp(pair, "change")) {
      p->change = (long long) read_number(value);
    } else if (!strcmp(pair, "offset_after")) {
      p->offset_after = (long) read_number(value);
    } else if (!strcmp(pair, "almanac")) {
      p->almanac = (int) read_number(value);
    } else if (!strcmp(pair, "output")) {
      p->output = (int) read_number(value);
    } else if (!strcmp(pair, "muhurta")) {
      p->muhurta = (int) read_number(value);
    }
  }
}

/* Julian day at 0h UT of a Gregorian date (Meeus ch. 7). */
static double julian_day(int year, int month, int day) {
  int a, b;
  if (month <= 2) {
    year -= 1;
    month += 12;
  }
  a = year / 100;
  b = 2 - a + a / 4;
  return floor(365.25 * (year + 4716)) + floor(30.6001 * (month + 1)) + day + b - 1524.5;
}

/* Declination (deg) and equation of time (min) at Julian century t (NOAA / Meeus ch. 25, 28). */
static void sun_position(double t, double *declination, double *equation_of_time) {
  double l0 = fmod(280.46646 + t * (36000.76983 + t * 0.0003032), 360.0);
  double m = 357.52911 + t * (35999.05029 - 0.0001537 * t);
  double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
  double c = sin(rad(m)) * (1.914602 - t * (0.004817 + 0.000014 * t))
      + sin(rad(2 * m)) * (0.019993 - 0.000101 * t) + sin(rad(3 * m)) * 0.000289;
  double omega = 125.04 - 1934.136 * t;
  double lambda = l0 + c - 0.00569 - 0.00478 * sin(rad(omega));
  double epsilon0 = 23.0 + (26.0 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60.0)
      / 60.0;
  double epsilon = epsilon0 + 0.00256 * cos(rad(omega));
  double y = tan(rad(epsilon) / 2.0);
  y *= y;
  *declination = deg(asin(sin(rad(epsilon)) * sin(rad(lambda))));
  *equation_of_time = 4.0 * deg(y * sin(2.0 * rad(l0)) - 2.0 * e * sin(rad(m))
      + 4.0 * e * y * sin(rad(m)) * cos(2.0 * rad(l0))
      - 0.5 * y * y * sin(4.0 * rad(l0)) - 1.25 * e * e * sin(2.0 * rad(m)));
}

/*
 * Sunrise (rise = 1) or sunset of the date whose 0h UT is jd0, as Unix seconds. h0 is the Sun's
 * centre altitude at the event: 0 for the Hindu almanac, -0.833 (34' refraction plus 16'
 * semi-diameter) for the astronomical one. Refined at the event's own time, as NOAA does.
 */
static double sun_event(double jd0, const params_t *p, int rise, double h0) {
  double minutes = 720.0;
  int i;
  for (i = 0; i < 3; i++) {
    double t = (jd0 + minutes / 1440.0 - 2451545.0) / 36525.0;
    double declination, equation_of_time, cos_h, h;
    sun_position(t, &declination, &equation_of_time);
    cos_h = (sin(rad(h0)) - sin(rad(p->latitude)) * sin(rad(declination)))
        / (cos(rad(p->latitude)) * cos(rad(declination)));
    /* Polar day or night: the event falls back to local midnight or noon. */
    if (cos_h > 1.0) cos_h = 1.0;
    if (cos_h < -1.0) cos_h = -1.0;
    h = deg(acos(cos_h));
    if (!rise) h = -h;
    minutes = 720.0 - 4.0 * (p->longitude + h) - equation_of_time;
  }
  return (jd0 - 2440587.5) * 86400.0 + minutes * 60.0;
}

/* The 17 boundaries (Unix seconds) from sunrise over sunset (index 8) to next sunrise. */
static int choghadiya_bounds(const params_t *p, long long bounds[17]) {
  double jd0 = julian_day(p->year, p->month, p->day);
  /* The solar day on the local date: a day off where the zone runs a day ahead of or behind its
   * longitude (e.g. UTC+13 at 172W). */
  double solar = jd0 - floor((p->offset / 240.0 - p->longitude) / 360.0 + 0.5);
  double h0 = (p->almanac == ALMANAC_HINDU) ? 0.0 : -0.833;
  double rise = sun_event(solar, p, 1, h0);
  double set = sun_event(solar, p, 0, h0);
  double next_rise = sun_event(solar + 1.0, p, 1, h0);
  int i;
  for (i = 0; i <= 8; i++) {
    bounds[i] = llround(rise + i * (set - rise) / 8.0);
    bounds[8 + i] = llround(set + i * (next_rise - set) / 8.0);
  }
  /* Weekday of the date, Sunday 0. */
  return (int) fmod(floor(jd0 + 1.5), 7.0);
}

/* Local seconds past the date's midnight, at the zone's offset of the instant; past 24 h for the
 * next day. */
static long long local_seconds(const params_t *p, long long instant) {
  long offset = (instant >= p->change) ? p->offset_after : p->offset;
  return instant + offset - (long long) llround((julian_day(p->year, p->month, p->day)
      - 2440587.5) * 86400.0);
}

/* UTC dd/MM/yyyy HH:mm:ss. */
static void format_utc(long long instant, char *out, size_t size) {
  time_t seconds = (time_t) instant;
  struct tm tm;
  gmtime_r(&seconds, &tm);
  snprintf(out, size, "%02d/%02d/%04d %02d:%02d:%02d", tm.tm_mday, tm.tm_mon + 1,
      tm.tm_year + 1900, tm.tm_hour, tm.tm_min, tm.tm_sec);
}

/* Local display time as ChoghadiyaHelper.formatTime shows it: HH:mm (24+ with '+' for the next
 * day) or hh:mm followed by the AM (0x10000001) or PM (0x10000002) marker. */
static void format_local(const params_t *p, long long instant, char *out, size_t size) {
  long long seconds = local_seconds(p, instant);
  int hour = (int) (seconds / 3600);
  int minute = (int) (seconds % 3600 / 60);
  if (seconds % 60 >= 30) minute++;
  if (minute == 60) {
    hour++;
    minute = 0;
  }
  if (p->output == OUTPUT_TWELVE_HOUR) {
    const char *marker = (hour >= 12 && hour < 24) ? "0x10000002" : "0x10000001";
    if (hour == 24) {
      hour = 12;
    } else if (hour > 24) {
      hour -= 24;
    } else if (hour > 12) {
      hour -= 12;
    }
    snprintf(out, size, "%02d:%02d %s", hour, minute, marker);
  } else {
    snprintf(out, size, "%02d:%02d%s", hour, minute, hour >= 24 ? "+" : "");
  }
}

static jobjectArray string_array(JNIEnv *env, char rows[][96], int count) {
  jclass string_class = (*env)->FindClass(env, "java/lang/String");
  jobjectArray result = (*env)->NewObjectArray(env, count, string_class, NULL);
  int i;
  for (i = 0; i < count; i++) {
    jstring row = (*env)->NewStringUTF(env, rows[i]);
    (*env)->SetObjectArrayElement(env, result, i, row);
    (*env)->DeleteLocalRef(env, row);
  }
  return result;
}

static void read_jparams(JNIEnv *env, jstring jparams, params_t *p) {
  const char *text = (*env)->GetStringUTFChars(env, jparams, NULL);
  read_params(text, p);
  (*env)->ReleaseStringUTFChars(env, jparams, text);
}

/* Element 0: local sunrise HH:mm:ss of the date. */
JNIEXPORT jobjectArray JNICALL
Java_com_jalrovio_drikastrolib_jni_DaNativeInterface_getPanchangData(JNIEnv *env, jobject self,
    jstring jparams) {
  params_t p;
  long long bounds[17], seconds;
  char rows[1][96];
  (void) self;
  read_jparams(env, jparams, &p);
  choghadiya_bounds(&p, bounds);
  seconds = local_seconds(&p, bounds[0]);
  snprintf(rows[0], sizeof(rows[0]), "%02d:%02d:%02d", (int) (seconds / 3600),
      (int) (seconds % 3600 / 60), (int) (seconds % 60));
  return string_array(env, rows, 1);
}

/* 16 entries start-end,id,flag: 8 day periods then 8 night periods; flag 1 holds the present. */
JNIEXPORT jobjectArray JNICALL
Java_com_jalrovio_drikastrolib_jni_DaNativeInterface_getMuhurtaData(JNIEnv *env, jobject self,
    jstring jparams) {
  params_t p;
  long long bounds[17];
  char rows[16][96], start[40], end[40];
  struct timeval now;
  int weekday, i;
  (void) self;
  read_jparams(env, jparams, &p);
  weekday = choghadiya_bounds(&p, bounds);
  gettimeofday(&now, NULL);
  for (i = 0; i < 16; i++) {
    int id = (i < 8) ? day_cycle[(day_start[weekday] + i) % 7]
        : night_cycle[(night_start[weekday] + i - 8) % 7];
    int current = (long long) now.tv_sec >= bounds[i] && (long long) now.tv_sec < bounds[i + 1];
    if (p.output == OUTPUT_MUHURTA) {
      format_utc(bounds[i], start, sizeof(start));
      format_utc(bounds[i + 1], end, sizeof(end));
    } else {
      format_local(&p, bounds[i], start, sizeof(start));
      format_local(&p, bounds[i + 1], end, sizeof(end));
    }
    snprintf(rows[i], sizeof(rows[i]), "%s-%s,%d,%d", start, end, id, current);
  }
  return string_array(env, rows, 16);
}
